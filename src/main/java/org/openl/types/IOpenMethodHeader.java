/*
 * The name, return type, parameter signature and declaring class of a method.
 */
package org.openl.types;

public interface IOpenMethodHeader {

	String getName();

	/**
	 * The return type.
	 */
	IOpenClass getType();

	IMethodSignature getSignature();

	IOpenClass getDeclaringClass();
}
