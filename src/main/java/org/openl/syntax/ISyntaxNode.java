package org.openl.syntax;

import org.openl.IOpenSourceCodeModule;

/**
 * A node of parsed source.
 */
public interface ISyntaxNode {

	/**
	 * The node kind, such as "identifier" from TokenizerParser.
	 */
	String getType();

	IOpenSourceCodeModule getModule();
}
