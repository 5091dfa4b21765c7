package com.renvarix.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The value of the first column.
 */
public class RowDigestSingleValue<T> implements RowDigester<T> {

	@SuppressWarnings("unchecked")
	public T digest(ResultSet rs) throws SQLException {
		// Unchecked: a wrong T fails only where the caller uses the value.
		return (T) rs.getObject(1);
	}
}
