package org.openl;

/**
 * A piece of source code together with where it comes from.
 */
public interface IOpenSourceCodeModule {

	/**
	 * The text to compile; Compiler treats a null code as empty code.
	 */
	String getCode();

	/**
	 * The location of the given position of the code, for messages (a table cell, a file).
	 */
	String getUri(int textpos);
}
