/*
 * Describes a method's parameters: their count, their types and their named declarations.
 */
package org.openl.types;

public interface IMethodSignature {

	int getNumberOfArguments();

	IOpenClass[] getParameterTypes();

	IParameterDeclaration[] getParameters();
}
