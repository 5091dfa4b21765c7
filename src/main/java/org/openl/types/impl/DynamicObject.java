/*
 * Holds a datatype instance as a name-to-value map, seeded in the iteration order of the type's
 * getFields() with a default per field: a zero or false for primitives and null for reference or
 * untyped fields. Values set later are stored without type checks.
 */
package org.openl.types.impl;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.openl.types.IOpenClass;
import org.openl.types.IOpenField;

/**
 * An instance of a datatype (or a module): field name to value, in declaration order.
 */
public class DynamicObject {

	private final IOpenClass type;

	private final LinkedHashMap<String, Object> fields = new LinkedHashMap<String, Object>();

	public DynamicObject(IOpenClass type) {
		this.type = type;
		for (IOpenField f : type.getFields().values()) {
			fields.put(f.getName(), f.getType() == null ? null : defaultValue(f.getType().getInstanceClass()));
		}
	}

	/**
	 * 0 or false for primitives, null otherwise.
	 */
	static Object defaultValue(Class c) {
		// void counts as primitive in Java but has no value, so it falls to null with the
		// reference types.
		if (c == null || !c.isPrimitive() || c == void.class) {
			return null;
		}
		if (c == boolean.class) {
			return Boolean.FALSE;
		}
		if (c == char.class) {
			return Character.valueOf((char) 0);
		}
		// For the remaining numeric primitives, element 0 of a new one-slot array is that type's
		// boxed zero, e.g. int gives Integer 0 and double gives Double 0.0.
		return java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(c, 1), 0);
	}

	public IOpenClass getType() {
		return type;
	}

	/**
	 * Returns the live map, so changes made through it change this object.
	 */
	public HashMap getFields() {
		return fields;
	}

	public Object getFieldValue(String name) {
		return fields.get(name);
	}

	public void setFieldValue(String name, Object value) {
		fields.put(name, value);
	}

	public String toString() {
		return type.getName() + fields;
	}
}
