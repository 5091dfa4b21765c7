/*
 * Describes an array type whose component is a non-Java open class: its name appends "[]", its
 * instance class is the Java array of the component's instance class, and it has no fields or
 * methods. Assignability and equality both go by component, so Foo[] accepts Bar[] when Foo
 * accepts Bar.
 */
package org.openl.types.impl;

import java.lang.reflect.Array;
import java.util.Collections;
import java.util.Map;

import org.openl.types.IAggregateInfo;
import org.openl.types.IOpenClass;
import org.openl.types.IOpenField;
import org.openl.types.IOpenMethod;
import org.openl.vm.IRuntimeEnv;

/**
 * An array of a dynamic class (a datatype): instances are arrays of the component's instance
 * class, e.g. DynamicObject[].
 */
public class ArrayOpenClass implements IOpenClass {

	private final IOpenClass component;

	public ArrayOpenClass(IOpenClass component) {
		this.component = component;
	}

	/**
	 * The array type of c: a JavaOpenClass for Java classes, an ArrayOpenClass otherwise.
	 */
	public static IOpenClass arrayOf(IOpenClass c) {
		// A Java component maps to the cached JavaOpenClass of the real array class, e.g. int
		// gives int[], so each Java array has a single type object rather than also an unequal
		// ArrayOpenClass.
		if (c instanceof org.openl.types.java.JavaOpenClass) {
			return org.openl.types.java.JavaOpenClass.getOpenClass(Array.newInstance(c.getInstanceClass(), 0).getClass());
		}
		return new ArrayOpenClass(c);
	}

	public IOpenClass getComponentType() {
		return component;
	}

	public String getName() {
		return component.getName() + "[]";
	}

	public Class getInstanceClass() {
		return Array.newInstance(component.getInstanceClass(), 0).getClass();
	}

	public IOpenField getField(String name) {
		return null;
	}

	public Map<String, IOpenField> getFields() {
		return Collections.emptyMap();
	}

	public IOpenMethod getMatchingMethod(String name, IOpenClass[] params) {
		return null;
	}

	/**
	 * A zero-length array made by the component's aggregate info; env is unused.
	 */
	public Object newInstance(IRuntimeEnv env) {
		return component.getAggregateInfo().makeIndexedAggregate(component, 0);
	}

	public IAggregateInfo getAggregateInfo() {
		return DynamicArrayAggregateInfo.aggregateInfo;
	}

	public boolean isAssignableFrom(IOpenClass c) {
		return c instanceof ArrayOpenClass && component.isAssignableFrom(((ArrayOpenClass) c).component);
	}

	public boolean equals(Object o) {
		return o instanceof ArrayOpenClass && ((ArrayOpenClass) o).component.equals(component);
	}

	/**
	 * Adding 1 keeps an array type from hashing the same as its component, while equal components
	 * still give equal hashes as equals requires.
	 */
	public int hashCode() {
		return component.hashCode() + 1;
	}

	public String toString() {
		return getName();
	}
}
