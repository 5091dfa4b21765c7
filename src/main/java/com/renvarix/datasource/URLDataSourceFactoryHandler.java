/*
 * Protocol handler that turns a URI into a URLDataSource and wraps a failed URI-to-URL conversion
 * in an unchecked exception; it takes no options.
 */
package com.renvarix.datasource;

import java.net.MalformedURLException;
import java.net.URI;
import java.util.Properties;

import org.openl.util.Log;

public class URLDataSourceFactoryHandler implements IDataSourceProtocolHandler {

	public IDataSource fromURI(URI uri, IDataSourceFactory dataSourceFactory) {
		Log.debug("Create DataSource from " + uri);
		if (uri == null) {
			throw new IllegalArgumentException();
		}
		try {
			// URI.toURL also throws IllegalArgumentException for a relative URI, and that
			// exception passes through uncaught.
			return new URLDataSource(uri.toURL());
		} catch (MalformedURLException e) {
			throw new RuntimeException("Unable to create data source", e);
		}
	}

	@java.lang.Override
	public void initialize(Properties options) {
        // no options yet
	}

}
