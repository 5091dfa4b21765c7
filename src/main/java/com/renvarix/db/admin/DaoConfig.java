/*
 * Lazily creates the admin Dao from a properties file whose name comes from the DB_PROPERTIES
 * system property, defaulting to db.properties. init builds a new Dao on every call.
 */
package com.renvarix.db.admin;

import com.renvarix.dao.DaoUtils;

import java.util.Properties;

public class DaoConfig {
	private Dao dao;
	
    private static final String DB_PROPERTY_VAR = "DB_PROPERTIES";

	public void dispose(){
		if (dao != null){
			dao.dispose();
		}
    }
	
	public Dao getDao(){
		if ( dao == null )
			init();
		return dao;
	}
	
	public void init(){
		String fileName = System.getProperty(DB_PROPERTY_VAR, "db.properties");
		Properties props = DaoUtils.loadPropertiesFromFile(fileName);
		dao = new Dao();
		dao.initialize(props);
	}


}
