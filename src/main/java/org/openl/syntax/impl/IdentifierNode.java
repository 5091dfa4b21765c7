/*
 * Holds one word cut from source text, with its node type and the source module it came from. Its
 * toString gives only the word, so printing a node prints the source text.
 */
package org.openl.syntax.impl;

import org.openl.IOpenSourceCodeModule;
import org.openl.syntax.ISyntaxNode;

/**
 * A word of source text.
 */
public class IdentifierNode implements ISyntaxNode {

	private final String type;

	private final String identifier;

	private final IOpenSourceCodeModule module;

	public IdentifierNode(String type, String identifier, IOpenSourceCodeModule module) {
		this.type = type;
		this.identifier = identifier;
		this.module = module;
	}

	public String getType() {
		return type;
	}

	public String getIdentifier() {
		return identifier;
	}

	public IOpenSourceCodeModule getModule() {
		return module;
	}

	public String toString() {
		return identifier;
	}
}
