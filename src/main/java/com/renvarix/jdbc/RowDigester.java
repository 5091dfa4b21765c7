package com.renvarix.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Turns the current row of a result set into one object.
 */
public interface RowDigester<T> {

	/**
	 * Called once per row after rs.next(); moving the cursor here would skip rows.
	 */
	T digest(ResultSet rs) throws SQLException;
}
