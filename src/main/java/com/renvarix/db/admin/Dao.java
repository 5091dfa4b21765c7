/*
 * Data access for administering a name/content table. initialize builds a JdbcHelper around a
 * StatementFactory whose class and settings come from the options, and stores the SQL for the
 * create, insert, delete, list and select operations. Every other method uses these, so initialize
 * must be called first. dispose hands cleanup to the factory.
 */
package com.renvarix.db.admin;

import com.renvarix.dao.DAOException;
import com.renvarix.dao.DaoUtils;
import com.renvarix.jdbc.ErrorMessage;
import com.renvarix.jdbc.JdbcHelper;
import com.renvarix.jdbc.RowDigestSingleValue;
import com.renvarix.jdbc.RowDigester;
import com.renvarix.jdbc.StatementFactory;

import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

public class Dao {
	
	private JdbcHelper jdbcHelper;

	private String deleteSql;

	private String listSql;
	
	private String selectSql ;
	
	private String insertSql;
	
	private String createDDL;
	
	public Dao(){
	}

	/**
	 * A missing key fails at once with an unchecked exception naming the property, so an
	 * incomplete configuration is rejected before any SQL runs.
	 */
	protected String getRequiredOption(Properties options, String key){
		String value = options.getProperty(key);
		if (value == null){
			throw new RuntimeException(String.format("required property '%s' is not defined", key));
		}
		return value;
	}
	
	public void initialize(Properties options) throws DAOException {
		String statementFactoryClassName = getRequiredOption(options, "db.statementfactory.class");
		// The factory class is instantiated reflectively and must be a StatementFactory, or the
		// cast fails.
		StatementFactory factory = (StatementFactory)DaoUtils.newInstance(statementFactoryClassName);
		factory.initialize(options);
		jdbcHelper = new JdbcHelper(factory);
		
		selectSql = getRequiredOption(options,"db.selectSql");
        listSql = getRequiredOption(options,"db.listSql");
        deleteSql = getRequiredOption(options,"db.deleteSql");
        insertSql = getRequiredOption(options,"db.insertSql");
        createDDL = getRequiredOption(options,"db.createDDL");
	}

	public void dispose() {
		if (jdbcHelper != null) {
			jdbcHelper.getFactory().dispose();
		}
	}

	public void initStorage() throws DAOException {		
		jdbcHelper.executeDDL(createDDL);
	}

	public void upload(String key, byte[] data) throws DAOException {
		jdbcHelper.executeUpdate(insertSql, new Object[] { key, data });
	}
	
	public int remove(String key) throws DAOException {
		// Returns the count reported by executeUpdate for the configured delete statement.
		return jdbcHelper.executeUpdate(deleteSql, new Object[]{key});
	}
	
	public List<String> list(String mask) throws DAOException {
		String m = mask.replace('*', '%').replace('?', '_');
		return jdbcHelper.query(listSql, new String[] { m }, new RowDigestSingleValue<String>());
	}
	
	/**
	 * Reads the first column of a row as a Blob and copies it whole; Blob offsets start at 1.
	 */
	private RowDigester<byte[]> blobDigester = new RowDigester<byte[]>() {
		public byte[] digest(ResultSet rs) throws SQLException {
			Blob b = rs.getBlob(1);
			return b.getBytes(1, (int) b.length());
		}
	};
	
	public byte[] load(String key) throws DAOException{
		List<byte[]> l = jdbcHelper.query(selectSql, new Object[] { key }, blobDigester);
		// A missing key is reported as ErrorMessage, which the command-line tool prints without a
		// stack trace. When several rows match, the first is returned.
		if (l.size() == 0) {
			throw new ErrorMessage("Record with key [%s] not found", key);
		}
		return l.get(0);
	}	

}
