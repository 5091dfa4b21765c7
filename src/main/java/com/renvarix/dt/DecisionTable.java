package com.renvarix.dt;

import org.openl.types.IMethodSignature;
import org.openl.types.IOpenClass;
import org.openl.types.IOpenMethodHeader;

/**
 * A Rules table: a method whose body is the table's rules.
 */
public class DecisionTable extends ADecisionTable {

	private final IOpenMethodHeader header;

	private final IInvocationStrategy strategy;

	public DecisionTable(IOpenMethodHeader header, IInvocationStrategy strategy) {
		this.header = header;
		this.strategy = strategy;
	}

	public IInvocationStrategy getInvocationStrategy() {
		return strategy;
	}

	public String getName() {
		return header.getName();
	}

	public IOpenClass getType() {
		return header.getType();
	}

	public IMethodSignature getSignature() {
		return header.getSignature();
	}

	public IOpenClass getDeclaringClass() {
		return header.getDeclaringClass();
	}
}
