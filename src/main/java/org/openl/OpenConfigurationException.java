package org.openl;

/**
 * A workbook or language that cannot be set up.
 */
public class OpenConfigurationException extends RuntimeException {

	/**
	 * Unchecked, so it passes through callers that declare no exceptions.
	 */
	public OpenConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
