package com.renvarix.datasource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;

/**
 * Where a workbook (or any other resource) is read from.
 */
public interface IDataSource {

	/**
	 * May be null when the source has no content.
	 */
	InputStream getInputStream() throws IOException;

	String getDescription();

	/**
	 * The URI that relative names (such as includes) resolve against.
	 */
	URI getURI();

	URL getUrl();
}
