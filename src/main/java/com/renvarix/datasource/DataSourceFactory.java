package com.renvarix.datasource;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.renvarix.dao.DaoUtils;

/**
 * Plain paths and file:, http:, https: URIs go to URLDataSourceFactoryHandler. Another scheme
 * needs the properties file named by the system property DB_PROPERTIES (default db.properties):
 * when its openrules.protocol.name is the scheme, the class openrules.protocol.class handles it,
 * initialized with the whole file once per factory.
 */
public class DataSourceFactory implements IDataSourceFactory {

	public static final String PROPERTIES_VAR = "DB_PROPERTIES";

	/**
	 * Guarded by getHandler's lock. Handlers loaded from the properties file are added here as
	 * schemes are first used.
	 */
	private Map<String, IDataSourceProtocolHandler> handlers = new HashMap<String, IDataSourceProtocolHandler>();

	public DataSourceFactory() {
		IDataSourceProtocolHandler url = new URLDataSourceFactoryHandler();
		handlers.put("file", url);
		handlers.put("http", url);
		handlers.put("https", url);
	}

	public IDataSource fromURI(String uriOrPlainPath) {
		URI uri = toURI(uriOrPlainPath);
		// toURI always returns a URI with a scheme. Matching is case-insensitive, so
		// openrules.protocol.name must be written in lower case.
		return getHandler(uri.getScheme().toLowerCase()).fromURI(uri, this);
	}

	/**
	 * A text without a scheme (or with a one-letter one, a Windows drive) is a file path. A
	 * relative "file:rules/a.xlsx" becomes absolute, so that includes can resolve against it.
	 */
	static URI toURI(String text) {
		URI uri = null;
		try {
			uri = new URI(text);
		} catch (Exception e) {
			// a path with spaces or backslashes
		}
		// A Windows path either fails to parse or has a one-letter scheme, as with
		// C:/rules/a.xlsx. Both go through File.
		if (uri == null || uri.getScheme() == null || uri.getScheme().length() < 2) {
			return new File(text).getAbsoluteFile().toURI();
		}
		if (uri.getScheme().equals("file") && uri.isOpaque()) {
			return new File(uri.getSchemeSpecificPart()).getAbsoluteFile().toURI();
		}
		return uri;
	}

	private synchronized IDataSourceProtocolHandler getHandler(String scheme) {
		IDataSourceProtocolHandler handler = handlers.get(scheme);
		if (handler != null) {
			return handler;
		}
		String fileName = System.getProperty(PROPERTIES_VAR, "db.properties");
		// A missing file acts as empty properties, so the error below still names the expected
		// path.
		Properties props = new File(fileName).isFile() ? DaoUtils.loadPropertiesFromFile(fileName) : new Properties();
		// The property must equal the lowercased scheme exactly.
		if (!scheme.equals(props.getProperty("openrules.protocol.name"))) {
			throw new IllegalArgumentException("No data source handler for '" + scheme + ":' (see openrules.protocol.name in "
					+ new File(fileName).getAbsolutePath() + ")");
		}
		handler = (IDataSourceProtocolHandler) DaoUtils.newInstance(props.getProperty("openrules.protocol.class"));
		handler.initialize(props);
		// Cached, so the file is read and the handler initialized once per scheme and factory.
		handlers.put(scheme, handler);
		return handler;
	}
}
