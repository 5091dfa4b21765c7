/*
 * Binds Java values to the parameters of one wrapped PreparedStatement, picking the JDBC setter
 * from each value's runtime type. Each typed setter turns a null into setNull with a matching SQL
 * type code, so callers can pass null without knowing the column type.
 */
package com.renvarix.jdbc;

import java.io.ByteArrayInputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

public class UpdateHelper {

	private PreparedStatement statement;
	
	public UpdateHelper(PreparedStatement statement) {
		this.statement = statement;
	}

	/**
	 * Checks run in this order and the first match wins; a null matches no instanceof, so it
	 * reaches setObject and is bound as Types.OTHER. For example, Integer 5 goes to setInt(idx,
	 * 5), while a Long falls through to setObject.
	 */
	public void setParameter(int idx, Object value) throws SQLException {
		if (value instanceof String)
			setString(idx, (String)value);
		else if (value instanceof Integer)
			setInteger(idx, (Integer)value);
		else if (value instanceof Timestamp)
			setTimestamp(idx, (Timestamp)value);
		else if (value instanceof BooleanYN)
			setBooleanYN(idx, (BooleanYN)value);
		else if (value instanceof byte[])
			setBlob(idx, (byte[])value);
		else if (value instanceof char[])
			setClob(idx, (char[])value);
		else 
			setObject(idx, value);
	}
	
	public void setObject(int idx, Object value) throws SQLException {
		if (value == null) 
			statement.setNull(idx, Types.OTHER);
		else
			statement.setObject(idx, value);
	}

	public void setString(int idx, String value) throws SQLException {
		if (value == null) 
			statement.setNull(idx, Types.VARCHAR);
		else
			statement.setString(idx, value);
	}

	/**
	 * A null goes through setString, so it is bound as a VARCHAR null, the same type the non-null
	 * string form would have.
	 */
	public void setBooleanYN(int idx, BooleanYN value) throws SQLException {
		if (value == null) 
			setString(idx, null);
		else
			statement.setString(idx, value.getString());
	}

	public void setInteger(int idx, Integer value) throws SQLException {
		if (value == null) 
			statement.setNull(idx, Types.INTEGER);
		else
			statement.setInt(idx, value.intValue());
	}

	public void setClob(int idx, char[] data) throws SQLException {
		if (data == null) 
			statement.setNull(idx, Types.CLOB);
		else {
			// The chars are copied into a String and read back through a Reader, so the driver
			// streams the value.
			Reader reader = new StringReader(new String(data));
			// The char count is passed as the stream length, as setBlob does with its bytes.
			statement.setCharacterStream(idx, reader, data.length);
		}		
	}

	public void setBlob(int idx, byte[] data) throws SQLException {
		if (data == null) 
			statement.setNull(idx, Types.BLOB);
		else {
			// The stream length is the byte count, so a 3-byte array is bound with length 3.
			ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
			statement.setBinaryStream(idx, inputStream, data.length);
		}		
	}

	public void setTimestamp(int idx, java.sql.Timestamp value) throws SQLException {
		if (value == null) 
			statement.setNull(idx, Types.TIMESTAMP);
		else
			statement.setTimestamp(idx, value);
	}
}
