/*
 * Starts an embedded Tomcat through its Bootstrap with the "start" command, first setting
 * catalina.home to resources/www, resolved against the working directory, when that property is
 * unset.
 */
package com.renvarix.forms.gui.jsp;

import java.io.File;

import org.apache.catalina.startup.Bootstrap;
import org.openl.util.Log;

public class StartServer {

	public static void main(String[] args) throws Exception {

		// Default the tomcat home to the local resources folder
		String chome = System.getProperty("catalina.home");
		if (chome == null) {
			File catalinaHome = new File("resources/www");
			System.setProperty("catalina.home", catalinaHome.getAbsolutePath());
		}

		Log.trace("Using tomcat home: " + System.getProperty("catalina.home"));
		
		Bootstrap.main(new String[] { "start" });

	}
}
