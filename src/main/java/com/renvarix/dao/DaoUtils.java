package com.renvarix.dao;

import com.renvarix.jdbc.ErrorMessage;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DaoUtils {

	/**
	 * Joins the pieces of an argument that a shell split inside double quotes and drops the
	 * quotes: {"-f", "\"my", "rules.xls\""} gives {"-f", "my rules.xls"}. Without quotes the
	 * arguments come back unchanged.
	 */
	public static String[] commandLineWithDoubleQuotes(String[] args) {
		List<String> result = new ArrayList<String>();
		StringBuilder quoted = null;
		for (String arg : args) {
			// Only an argument that starts with a quote opens a group. A quote at the start of a
			// later piece inside the group is kept as text.
			if (quoted == null && arg.startsWith("\"")) {
				quoted = new StringBuilder();
				arg = arg.substring(1);
			} else if (quoted != null) {
				// Puts back one space between pieces, so runs of spaces inside the quotes collapse
				// to one.
				quoted.append(' ');
			}
			if (quoted == null) {
				result.add(arg);
			} else if (arg.endsWith("\"")) {
				// An argument that both opens and closes, such as "\"a\"", gives a.
				result.add(quoted.append(arg, 0, arg.length() - 1).toString());
				quoted = null;
			} else {
				quoted.append(arg);
			}
		}
		// An unclosed quote keeps what it gathered.
		if (quoted != null) {
			result.add(quoted.toString());
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Accepts null and ignores a failure to close.
	 */
	public static void close(Closeable stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			// ignore
		}
	}

	public static byte[] readFileToByteArray(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	/**
	 * Creates an object through the public no-argument constructor of the named class.
	 */
	public static Object newInstance(String className) {
		try {
			// Any failure becomes a DAOException: a missing class, no accessible no-argument
			// constructor, or a constructor that throws.
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new DAOException("Cannot create an instance of " + className, e);
		}
	}

	/**
	 * A missing file is a user error (ErrorMessage), so the DB tool reports it in one line.
	 */
	public static Properties loadPropertiesFromFile(String fileName) {
		File file = new File(fileName);
		// A missing file or a directory gives the one-line ErrorMessage before any stream is
		// opened.
		if (!file.isFile()) {
			throw new ErrorMessage("Properties file '%s' not found", file.getAbsolutePath());
		}
		Properties props = new Properties();
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			props.load(is);
		} catch (IOException e) {
			throw new DAOException("Cannot read " + fileName, e);
		} finally {
			close(is);
		}
		return props;
	}
}
