/*
 * Adapts an IOpenMethodHeader into an IOpenMethod: name, return type, signature, declaring class
 * and toString all read from the header given at construction, so subclasses supply only invoke.
 */
package org.openl.types.impl;

import org.openl.types.IMethodSignature;
import org.openl.types.IOpenClass;
import org.openl.types.IOpenMethod;
import org.openl.types.IOpenMethodHeader;
import org.openl.vm.IRuntimeEnv;

/**
 * A method described by a header; subclasses run it.
 */
public abstract class AMethod implements IOpenMethod {

	/**
	 * Set once and never replaced; a null header makes every getter here throw
	 * NullPointerException.
	 */
	private final IOpenMethodHeader header;

	public AMethod(IOpenMethodHeader header) {
		this.header = header;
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

	public abstract Object invoke(Object target, Object[] params, IRuntimeEnv env);

	public String toString() {
		return header.toString();
	}
}
