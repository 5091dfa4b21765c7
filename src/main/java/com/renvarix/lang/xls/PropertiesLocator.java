package com.renvarix.lang.xls;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a property from a properties file found on the class path or, failing that, as a file.
 */
public class PropertiesLocator {

	/**
	 * Null when the file or the property is not found.
	 */
	public static String findPropertyValue(String propertyName, String propertyFileName) {
		try {
			InputStream in = null;
			// Lookup order: the context class loader, then this class's loader, then a path
			// relative to the working directory.
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			if (cl != null) {
				in = cl.getResourceAsStream(propertyFileName);
			}
			if (in == null) {
				in = PropertiesLocator.class.getClassLoader().getResourceAsStream(propertyFileName);
			}
			if (in == null && new File(propertyFileName).isFile()) {
				in = new FileInputStream(propertyFileName);
			}
			if (in == null) {
				return null;
			}
			Properties props = new Properties();
			try {
				props.load(in);
			} finally {
				// Closed even when load fails.
				in.close();
			}
			return props.getProperty(propertyName);
		} catch (Exception e) {
			// Any failure to read or parse counts as not found.
			return null;
		}
	}
}
