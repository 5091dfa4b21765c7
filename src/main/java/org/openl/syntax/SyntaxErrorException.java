package org.openl.syntax;

import org.openl.IOpenSourceCodeModule;

/**
 * A compile error in rule code; the message names the source location and the problem.
 */
public class SyntaxErrorException extends RuntimeException {

	public SyntaxErrorException(String msg, Throwable cause, IOpenSourceCodeModule src) {
		// The source module is dropped; only message and cause are kept.
		super(msg, cause);
	}
}
