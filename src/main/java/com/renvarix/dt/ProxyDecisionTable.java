package com.renvarix.dt;

import org.openl.types.IMethodSignature;
import org.openl.types.IOpenClass;

/**
 * A table that takes its signature, its rows and its hit policy from a template table; its own
 * rows (ProxyFunctionalRow) are the template's rows with the proxy's values.
 */
public class ProxyDecisionTable extends ADecisionTable {

	private final String name;

	private final IDecisionTable template;

	public ProxyDecisionTable(String methodName, IDecisionTable template) {
		this.name = methodName;
		this.template = template;
	}

	public IDecisionTable getTemplate() {
		return template;
	}

	public IInvocationStrategy getInvocationStrategy() {
		return template.getInvocationStrategy();
	}

	public String getName() {
		return name;
	}

	public IOpenClass getType() {
		return template.getType();
	}

	public IMethodSignature getSignature() {
		return template.getSignature();
	}

	public IOpenClass getDeclaringClass() {
		return template.getDeclaringClass();
	}
}
