package org.openl.types;

public interface IMethodSignature {

	int getNumberOfArguments();

	IOpenClass[] getParameterTypes();

	String getParameterName(int i);

	IParameterDeclaration[] getParameters();
}
