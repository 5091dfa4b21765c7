package com.renvarix.jdbc;

import com.renvarix.dao.DAOException;

/**
 * An error meant for the user: the tools print its message alone, without a stack trace.
 */
public class ErrorMessage extends DAOException {

	private static final long serialVersionUID = 1L;

	public ErrorMessage(String message) {
		super(message);
	}

	/**
	 * The message is String.format(format, args).
	 */
	public ErrorMessage(String format, Object... args) {
		// A literal '%' must be written "%%" here; the one-argument constructor takes the text as
		// is.
		super(String.format(format, args));
	}
}
