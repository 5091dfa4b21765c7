package com.renvarix.ruleengine;

import org.openl.types.IOpenMethod;

/**
 * A rules method of a module, known by its name.
 */
public class RuleMethod {

	IOpenMethod method;

	public RuleMethod(IOpenMethod method) {
		this.method = method;
	}

	public String getName() {
		// The name is read from the wrapped method on each call, never stored.
		return method.getName();
	}
}
