package org.openl.syntax.impl;

import org.openl.IOpenSourceCodeModule;
import org.openl.syntax.ISyntaxNode;

/**
 * A leaf syntax node: a type, a location text and the source it belongs to.
 */
public class TerminalNode implements ISyntaxNode {

	private final String type;

	private final String location;

	private final IOpenSourceCodeModule module;

	public TerminalNode(String type, String location, IOpenSourceCodeModule module) {
		this.type = type;
		this.location = location;
		this.module = module;
	}

	public String getType() {
		return type;
	}

	public IOpenSourceCodeModule getModule() {
		return module;
	}
}
