package org.openl.binding;

import org.openl.syntax.ISyntaxNode;
import org.openl.types.IOpenClass;
import org.openl.vm.IRuntimeEnv;

public interface IBoundNode {

	IBoundNode[] EMPTY = {};

	IOpenClass getType();

	ISyntaxNode getSyntaxNode();

	IBoundNode[] getChildren();

	Object evaluate(IRuntimeEnv env) throws OpenLRuntimeException;
}
