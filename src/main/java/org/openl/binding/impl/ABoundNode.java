package org.openl.binding.impl;

import org.openl.binding.IBoundNode;
import org.openl.binding.OpenLRuntimeException;
import org.openl.syntax.ISyntaxNode;
import org.openl.types.IOpenClass;
import org.openl.vm.IRuntimeEnv;

/**
 * A bound node: the syntax node it came from and its bound children; subclasses compute the value.
 */
public abstract class ABoundNode implements IBoundNode {

	protected ISyntaxNode syntaxNode;

	protected IBoundNode[] children;

	public ABoundNode(ISyntaxNode syntaxNode, IBoundNode[] children) {
		this.syntaxNode = syntaxNode;
		// Null children become EMPTY, so subclasses can take the length and loop without null
		// checks.
		this.children = children == null ? EMPTY : children;
	}

	public Object evaluate(IRuntimeEnv env) throws OpenLRuntimeException {
		// Subclasses implement only evaluateRuntime; evaluate adds nothing around it.
		return evaluateRuntime(env);
	}

	public abstract Object evaluateRuntime(IRuntimeEnv env) throws OpenLRuntimeException;

	public abstract IOpenClass getType();
}
