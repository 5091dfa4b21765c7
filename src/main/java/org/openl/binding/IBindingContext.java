package org.openl.binding;

import org.openl.types.IOpenClass;
import org.openl.types.IOpenField;
import org.openl.types.IOpenMethod;

/**
 * What names mean while code is bound: types, variables (fields) and methods.
 */
public interface IBindingContext {

	/**
	 * The namespace the compiler passes on every lookup of a type, variable or method.
	 */
	String THIS_NAMESPACE = "org.openl.this";

	/**
	 * Null when the type is not known.
	 */
	IOpenClass findType(String namespace, String typeName);

	/**
	 * Null when the name is not known.
	 */
	IOpenField findVar(String namespace, String name);

	/**
	 * Null when no method of that name takes these argument types.
	 */
	IOpenMethod findMethodCaller(String namespace, String name, IOpenClass[] params);
}
