package org.openl.binding;

/**
 * A failure while a rule runs, carrying its cause.
 */
public class OpenLRuntimeException extends RuntimeException {

	public OpenLRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public OpenLRuntimeException(Throwable cause) {
		// Falls back to the cause's toString, so the message is never null.
		super(cause.getMessage() == null ? cause.toString() : cause.getMessage(), cause);
	}
}
