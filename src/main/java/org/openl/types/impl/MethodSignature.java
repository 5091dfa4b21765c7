/*
 * Keeps a method's parameter declarations in a private copy: the constructor clones its array,
 * turning null into an empty one, and getParameters returns a clone, so callers cannot change a
 * built signature. merge appends parameters into a new signature.
 */
package org.openl.types.impl;

import org.openl.types.IMethodSignature;
import org.openl.types.IOpenClass;
import org.openl.types.IParameterDeclaration;

/**
 * The parameters of a method.
 */
public class MethodSignature implements IMethodSignature {

	private final IParameterDeclaration[] params;

	public MethodSignature(IParameterDeclaration[] params) {
		this.params = params == null ? new IParameterDeclaration[0] : params.clone();
	}

	public MethodSignature(IMethodSignature sig) {
		this(sig.getParameters());
	}

	/**
	 * A new signature: these parameters followed by the extra ones.
	 */
	public MethodSignature merge(IParameterDeclaration[] extra) {
		// extra must not be null; with 2 own and 1 extra parameters the result holds 3, own ones
		// first.
		IParameterDeclaration[] all = new IParameterDeclaration[params.length + extra.length];
		System.arraycopy(params, 0, all, 0, params.length);
		System.arraycopy(extra, 0, all, params.length, extra.length);
		return new MethodSignature(all);
	}

	public int getNumberOfArguments() {
		return params.length;
	}

	public IOpenClass[] getParameterTypes() {
		IOpenClass[] types = new IOpenClass[params.length];
		for (int i = 0; i < params.length; i++) {
			types[i] = params[i].getType();
		}
		return types;
	}

	public IParameterDeclaration[] getParameters() {
		return params.clone();
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.length; i++) {
			// Renders "type name" pairs joined by ", ", e.g. "int a, java.lang.String b"; no
			// parameters give an empty string.
			sb.append(i == 0 ? "" : ", ").append(params[i].getType().getName()).append(' ').append(params[i].getName());
		}
		return sb.toString();
	}
}
