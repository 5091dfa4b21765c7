/*
 * One declared method parameter: its name and its type.
 */
package org.openl.types;

public interface IParameterDeclaration {

	String getName();

	IOpenClass getType();
}
