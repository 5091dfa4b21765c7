/*
 * Runs DDL, updates and queries on the connection held by the factory, binding parameters with
 * UpdateHelper and closing every statement it creates. Each SQLException is rethrown as a
 * DAOException whose message starts with the SQL text.
 */
package com.renvarix.jdbc;

import com.renvarix.dao.DAOException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs SQL on the connection of a StatementFactory; parameters are bound through UpdateHelper
 * and SQLExceptions become DAOExceptions.
 */
public class JdbcHelper {

	private StatementFactory factory;

	public JdbcHelper(StatementFactory factory) {
		this.factory = factory;
	}

	public StatementFactory getFactory() {
		return factory;
	}

	public void executeDDL(String ddl) {
		try {
			// The connection belongs to the factory and stays open; only the statement is closed
			// here.
			Statement st = factory.getConnection().createStatement();
			try {
				st.execute(ddl);
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			throw new DAOException(ddl + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Returns the number of rows changed.
	 */
	public int executeUpdate(String sql, Object[] params) {
		try {
			// If binding fails, prepare has already closed the statement, so nothing leaks when
			// the exception comes out of this try.
			PreparedStatement st = prepare(sql, params);
			try {
				return st.executeUpdate();
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			throw new DAOException(sql + ": " + e.getMessage(), e);
		}
	}

	/**
	 * One element per row, made by the digester.
	 */
	public <T> List<T> query(String sql, Object[] params, RowDigester<T> digester) {
		try {
			PreparedStatement st = prepare(sql, params);
			try {
				List<T> result = new ArrayList<T>();
				// The result set is not closed on its own; closing the statement in finally also
				// closes it under JDBC.
				ResultSet rs = st.executeQuery();
				while (rs.next()) {
					result.add(digester.digest(rs));
				}
				return result;
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			throw new DAOException(sql + ": " + e.getMessage(), e);
		}
	}

	private PreparedStatement prepare(String sql, Object[] params) throws SQLException {
		PreparedStatement st = factory.prepare(sql);
		UpdateHelper helper = new UpdateHelper(st);
		try {
			// A null params array binds nothing. JDBC indexes start at 1, so params[0] goes to the
			// first '?'.
			for (int i = 0; params != null && i < params.length; i++) {
				helper.setParameter(i + 1, params[i]);
			}
		} catch (SQLException e) {
			// The caller never receives the statement when binding fails, so it has to be closed
			// here before the exception is rethrown.
			st.close();
			throw e;
		}
		return st;
	}
}
