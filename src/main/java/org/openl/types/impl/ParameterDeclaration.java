/*
 * Pairs a parameter's type with its name; MethodSignature builds its type list and text from
 * these.
 */
package org.openl.types.impl;

import org.openl.types.IOpenClass;
import org.openl.types.IParameterDeclaration;

public class ParameterDeclaration implements IParameterDeclaration {

	private final IOpenClass type;

	private final String name;

	public ParameterDeclaration(IOpenClass type, String name) {
		this.type = type;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public IOpenClass getType() {
		return type;
	}
}
