package com.renvarix.dao;

/**
 * Unchecked: wraps SQL and setup failures of the data access layer.
 */
public class DAOException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DAOException(String message) {
		super(message);
	}

	public DAOException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The message becomes the cause's toString, so it names the cause's class.
	 */
	public DAOException(Throwable cause) {
		super(cause);
	}
}
