package com.renvarix.datasource;

/**
 * The base of the data sources made by protocol handlers.
 */
public abstract class AbstractDataSource implements IDataSource {
}
