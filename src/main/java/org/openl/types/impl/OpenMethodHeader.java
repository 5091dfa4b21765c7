/*
 * Holds a method's name, return type, signature and declaring class unchanged after construction,
 * for AMethod's delegating getters to read.
 */
package org.openl.types.impl;

import org.openl.types.IMethodSignature;
import org.openl.types.IOpenClass;
import org.openl.types.IOpenMethodHeader;

public class OpenMethodHeader implements IOpenMethodHeader {

	private final String name;

	private final IOpenClass type;

	private final IMethodSignature signature;

	private final IOpenClass declaringClass;

	public OpenMethodHeader(String name, IOpenClass type, IMethodSignature signature, IOpenClass declaringClass) {
		this.name = name;
		this.type = type;
		this.signature = signature;
		this.declaringClass = declaringClass;
	}

	public String getName() {
		return name;
	}

	public IOpenClass getType() {
		return type;
	}

	public IMethodSignature getSignature() {
		return signature;
	}

	public IOpenClass getDeclaringClass() {
		return declaringClass;
	}

	public String toString() {
		// Prints like a declaration, e.g. "int sum(int a, int b)", using the signature's own
		// toString; a null return type throws NullPointerException here.
		return type.getName() + " " + name + "(" + signature + ")";
	}
}
