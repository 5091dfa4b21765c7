/*
 * Protocol handler for db URIs. Each data source it returns reads its content from a database row,
 * keyed by the URI's scheme-specific part, through the DbSourceDao connection this handler
 * inherits. The inherited initialize must run before any such source is read, because loading uses
 * the connection and select statement it sets up. getDefaultProperties supplies settings for an
 * embedded Derby store with a single name/content table.
 */
package com.renvarix.db;

import com.renvarix.datasource.AbstractDataSource;
import com.renvarix.datasource.IDataSource;
import com.renvarix.datasource.IDataSourceFactory;
import com.renvarix.datasource.IDataSourceProtocolHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Properties;

public class DbDataSourceHandler extends DbSourceDao implements IDataSourceProtocolHandler {

	/**
	 * A non-static inner class, so each instance reads through the handler that created it.
	 */
	class DbDataSource extends AbstractDataSource{

		private URI uri;
		IDataSourceFactory factory;
		
        public DbDataSource(URI uri, IDataSourceFactory factory) {
			super();
			this.uri = uri;
			this.factory = factory;
		}

		@Override
		public String getDescription() {
			return uri.toASCIIString();
		}

		@Override
		public URI getURI() {
			return uri;
		}

		@Override
		public URL getUrl() {
			try {
				// Fails with an unchecked exception when the URI cannot be turned into a URL.
				return uri.toURL();
			} catch (MalformedURLException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public InputStream getInputStream() throws IOException {
			// For a URI such as "db:rules/Main.xls" the key is "rules/Main.xls". A missing row
			// gives a null stream rather than an exception.
			byte[] content = DbDataSourceHandler.this.load(getURI().getSchemeSpecificPart());
			if ( content == null )
				return null;
			return new ByteArrayInputStream(content);
		}

	}

	
	public IDataSource fromURI(URI uri, IDataSourceFactory factory) {
		return new DbDataSource(uri, factory);
	}

	/**
	 * Builds a fresh Properties object on each call, so callers may change it freely. The create,
	 * insert, list and delete entries are read by the admin Dao, while DbSourceDao reads only the
	 * driver, credentials, URL and select entries.
	 */
	public Properties getDefaultProperties(){
		Properties props = new Properties();
		props.setProperty("openrules.protocol.name", "db");
		props.setProperty("openrules.protocol.class", "com.renvarix.db.DbDataSourceHandler");
		props.setProperty("db.user", "embedded");
		props.setProperty("db.password", "none");
		props.setProperty("db.driver", "org.apache.derby.jdbc.EmbeddedDriver");
		props.setProperty("db.selectSql", "select content from dbstorage where name = ?");
		props.setProperty("db.statementfactory.class", "com.renvarix.jdbc.StatementFactoryDerbyEmbedded");
		props.setProperty("db.createDDL", "CREATE TABLE dbstorage (NAME VARCHAR(255) NOT NULL,CONTENT BLOB,PRIMARY KEY(NAME))");
		props.setProperty("db.insertSql", "insert into dbstorage(name,content) values(?,?)");
		props.setProperty("db.listSql", "select name from dbstorage where name like ?");
		props.setProperty("db.deleteSql", "delete from dbstorage where name like ?");
		return props;
	}

}
