package com.renvarix.datasource;

import java.net.URI;
import java.util.Properties;

/**
 * Makes the data sources of one URI scheme. Handlers named in a properties file are created
 * through a public no-argument constructor and get the whole file in initialize.
 */
public interface IDataSourceProtocolHandler {

	IDataSource fromURI(URI uri, IDataSourceFactory factory);

	/**
	 * DataSourceFactory calls this once, before the handler's first fromURI, with every property
	 * in the file.
	 */
	void initialize(Properties options);
}
