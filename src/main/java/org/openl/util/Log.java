package org.openl.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Prints messages; debug and trace print only when the system property openl.log.level is
 * debug (or trace, which prints both).
 */
public class Log {

	private static final String LEVEL_PROPERTY = "openl.log.level";

	static boolean on(String level) {
		// Read on every call, so the level can change at run time; the default is info.
		String set = System.getProperty(LEVEL_PROPERTY, "info");
		// trace turns on both levels; any other value only its own, so info turns both off.
		return set.equalsIgnoreCase("trace") || set.equalsIgnoreCase(level);
	}

	public static void trace(String msg) {
		if (on("trace")) {
			System.out.println(msg);
		}
	}

	public static void debug(String msg) {
		if (on("debug")) {
			System.out.println(msg);
		}
	}

	public static void info(String msg) {
		System.out.println(msg);
	}

	public static void warn(String msg) {
		System.out.println("WARNING: " + msg);
	}

	public static void error(String msg) {
		System.err.println(msg);
	}

	public static String timestamp() {
		// A new formatter per call, as SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
