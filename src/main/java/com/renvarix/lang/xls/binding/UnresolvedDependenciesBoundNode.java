/*
 * Wraps a member bound node whose dependencies could not be resolved, keeping it reachable through
 * getNode; addTo and finalizeBind each throw IllegalStateException instead of binding.
 */
package com.renvarix.lang.xls.binding;

import org.openl.binding.IBindingContext;
import org.openl.binding.IMemberBoundNode;
import org.openl.binding.impl.module.ModuleOpenClass;

public class UnresolvedDependenciesBoundNode implements IMemberBoundNode{

	private final IMemberBoundNode node;

	public UnresolvedDependenciesBoundNode(IMemberBoundNode node) {
		this.node = node;
	}

	public IMemberBoundNode getNode() {
		return node;
	}
	
	public void addTo(ModuleOpenClass openClass) {
		throw new IllegalStateException();
	}

	public void finalizeBind(IBindingContext cxt) throws Exception {
		throw new IllegalStateException();
	}
}
