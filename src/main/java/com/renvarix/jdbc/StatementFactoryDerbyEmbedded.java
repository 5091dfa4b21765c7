package com.renvarix.jdbc;

import java.sql.DriverManager;
import java.sql.SQLException;

import org.openl.util.Log;

/**
 * Embedded Derby: dispose also shuts the database down, which releases its folder for the
 * next process.
 */
public class StatementFactoryDerbyEmbedded extends StatementFactory {

	protected String getDefaultDriver() {
		return "org.apache.derby.jdbc.EmbeddedDriver";
	}

	@Override
	public void dispose() {
		super.dispose();
		// url is null before initialize and after one dispose, so repeated calls shut down only
		// once.
		if (url == null) {
			return;
		}
		// "jdbc:derby:target/db;create=true" shuts down as "jdbc:derby:target/db;shutdown=true".
		int semi = url.indexOf(';');
		String base = semi < 0 ? url : url.substring(0, semi);
		try {
			DriverManager.getConnection(base + ";shutdown=true");
		} catch (SQLException e) {
			// 08006 is Derby's answer to a clean shutdown of one database.
			if (!"08006".equals(e.getSQLState())) {
				Log.warn("Derby shutdown of " + base + " failed: " + e.getMessage());
			}
		} finally {
			// Cleared even when the shutdown fails; a failed shutdown only logs a warning.
			url = null;
		}
	}
}
