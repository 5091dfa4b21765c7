/*
 * Reads and writes a named slot of a DynamicObject by this field's name; targets of other classes
 * fail with ClassCastException.
 */
package org.openl.types.impl;

import org.openl.types.IOpenClass;
import org.openl.vm.IRuntimeEnv;

/**
 * A field of a dynamic class, kept in the DynamicObject.
 */
public class DynamicObjectField extends AOpenField {

	public DynamicObjectField(String name, IOpenClass type) {
		super(name, type);
	}

	public Object get(Object target, IRuntimeEnv env) {
		return ((DynamicObject) target).getFieldValue(name);
	}

	public void set(Object target, Object value, IRuntimeEnv env) {
		((DynamicObject) target).setFieldValue(name, value);
	}

	/**
	 * Always writable, as set just replaces the map entry.
	 */
	public boolean isWritable() {
		return true;
	}
}
