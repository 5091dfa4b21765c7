package org.openl.syntax.impl;

/**
 * A checked error in the text of a table.
 */
public class SyntaxError extends Exception {

	public SyntaxError(String msg) {
		super(msg);
	}
}
