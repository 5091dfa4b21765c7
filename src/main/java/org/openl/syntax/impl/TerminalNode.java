package org.openl.syntax.impl;

import org.openl.IOpenSourceCodeModule;
import org.openl.syntax.ISyntaxNode;

/**
 * A leaf syntax node: a type and the source it belongs to (the location text is not kept).
 */
public class TerminalNode implements ISyntaxNode {

	private final String type;

	private final IOpenSourceCodeModule module;

	/**
	 * Unlike IdentifierNode no text is kept, and there is no toString of its own.
	 */
	public TerminalNode(String type, String location, IOpenSourceCodeModule module) {
		this.type = type;
		this.module = module;
	}

	public String getType() {
		return type;
	}

	public IOpenSourceCodeModule getModule() {
		return module;
	}
}
