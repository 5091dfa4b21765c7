package org.openl.types;

import java.util.Map;

import org.openl.vm.IRuntimeEnv;

/**
 * A type of the language: a Java class or a dynamic class (datatype, module).
 */
public interface IOpenClass {

	/**
	 * For Java types this is Class.getName(); for datatypes the datatype name.
	 */
	String getName();

	/**
	 * For dynamic classes this is the class given at construction; modules use DynamicObject.
	 */
	Class getInstanceClass();

	/**
	 * Null when there is no such field.
	 */
	IOpenField getField(String name);

	/**
	 * The fields by name, in declaration order.
	 */
	Map<String, IOpenField> getFields();

	/**
	 * Null params match by name only; null result when there is no such method.
	 */
	IOpenMethod getMatchingMethod(String name, IOpenClass[] params);

	Object newInstance(IRuntimeEnv env);

	IAggregateInfo getAggregateInfo();

	/**
	 * Dynamic classes accept only themselves, by identity.
	 */
	boolean isAssignableFrom(IOpenClass c);
}
