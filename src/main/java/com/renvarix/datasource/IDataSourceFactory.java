package com.renvarix.datasource;

/**
 * Turns a URI (file:, http:, https:, or a scheme configured for a protocol handler) or a plain
 * file path into a data source.
 */
public interface IDataSourceFactory {

	/**
	 * In DataSourceFactory, text that does not parse as a URI, such as a path with spaces, is a
	 * file path.
	 */
	IDataSource fromURI(String uriOrPlainPath);
}
