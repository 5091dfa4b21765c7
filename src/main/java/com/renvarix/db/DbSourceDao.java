/*
 * Holds one JDBC connection and a select statement, both set by initialize, and loads a single
 * content blob by key; dispose closes the connection.
 */
package com.renvarix.db;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

public class DbSourceDao {
	private Connection connection;
	
	private String selectSql;

	public void initialize(Properties options) {

		final String user = options.getProperty("db.user");
		final String password = options.getProperty("db.password");
		final String url = options.getProperty("db.url");
		final String driver = options.getProperty("db.driver");

		try {
			// load the driver
			Class.forName(driver).newInstance();
			connection = DriverManager.getConnection(url, user, password);
		} catch (Exception e) {
			throw new RuntimeException("Initializing data source failed", e);
		}
		
		selectSql = options.getProperty("db.selectSql");

	}

	public void dispose() {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
		
	}
	

	public byte[] load(String key) {

		// Closing the statement also closes its result set, so no cursor stays open.
		try (PreparedStatement st = connection.prepareStatement(selectSql)) {
			st.setString(1, key);
			ResultSet rs = st.executeQuery();
			// No matching row returns null; when several rows match, only the first is read.
			if (!rs.next()) {
				return null;
			}
			Blob b = rs.getBlob(1);
			// Blob positions start at 1, and the length is cast to int for getBytes.
			return b.getBytes(1, (int) b.length());
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}


	}


}
