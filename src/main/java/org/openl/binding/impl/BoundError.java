package org.openl.binding.impl;

import org.openl.IOpenSourceCodeModule;
import org.openl.syntax.ISyntaxNode;

/**
 * A table or a piece of code that cannot be bound; the message names the source when it is known.
 */
public class BoundError extends Exception {

	public BoundError(ISyntaxNode node, String msg, Throwable cause, IOpenSourceCodeModule src) {
		super(where(node, src) + msg, cause);
	}

	public BoundError(ISyntaxNode node, String msg, Throwable cause) {
		this(node, msg, cause, null);
	}

	static String where(ISyntaxNode node, IOpenSourceCodeModule src) {
		if (src == null && node != null) {
			// With no source given, the node's own module names the location.
			src = node.getModule();
		}
		// Uses position 0, the URI of the module start and not of the failing node; without a
		// source there is no prefix.
		return src == null ? "" : src.getUri(0) + ": ";
	}
}
