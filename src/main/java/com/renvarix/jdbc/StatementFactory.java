package com.renvarix.jdbc;

import com.renvarix.dao.DAOException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Holds one JDBC connection, opened by initialize from db.driver, db.url, db.user and
 * db.password, and released by dispose. Subclasses are named by db.statementfactory.class, so
 * they need a public no-argument constructor.
 */
public abstract class StatementFactory {

	private Connection connection;

	protected String url;

	/**
	 * The driver is used when the key is absent.
	 */
	protected abstract String getDefaultDriver();

	public void initialize(Properties options) {
		url = options.getProperty("db.url");
		// Checked before the driver is loaded, so a missing url gives this message.
		if (url == null) {
			throw new DAOException("required property 'db.url' is not defined");
		}
		// db.driver overrides the subclass default.
		String driver = options.getProperty("db.driver", getDefaultDriver());
		try {
			// Instantiating the driver registers it with DriverManager (again, after a shutdown).
			Class.forName(driver).getDeclaredConstructor().newInstance();
			// A missing user or password is passed as null.
			connection = DriverManager.getConnection(url, options.getProperty("db.user"),
					options.getProperty("db.password"));
		} catch (Exception e) {
			// Any failure, an unknown driver class included, becomes a DAOException naming the
			// url.
			throw new DAOException("Cannot connect to " + url, e);
		}
	}

	public Connection getConnection() {
		// Null before initialize and after dispose.
		if (connection == null) {
			throw new DAOException("Statement factory is not initialized");
		}
		return connection;
	}

	public PreparedStatement prepare(String sql) throws SQLException {
		return getConnection().prepareStatement(sql);
	}

	public void dispose() {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				throw new DAOException(e);
			} finally {
				// Cleared even when close fails, so a second dispose does nothing.
				connection = null;
			}
		}
	}
}
