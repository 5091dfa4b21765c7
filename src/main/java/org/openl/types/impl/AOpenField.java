/*
 * Base for fields that keep their name and declared type, leaving reading and writing to
 * subclasses; toString gives the bare name.
 */
package org.openl.types.impl;

import org.openl.types.IOpenClass;
import org.openl.types.IOpenField;
import org.openl.vm.IRuntimeEnv;

/**
 * A named, typed field; subclasses read and write it.
 */
public abstract class AOpenField implements IOpenField {

	protected String name;

	protected IOpenClass type;

	public AOpenField(String name, IOpenClass type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public IOpenClass getType() {
		return type;
	}

	public abstract Object get(Object target, IRuntimeEnv env);

	public abstract void set(Object target, Object value, IRuntimeEnv env);

	/**
	 * Read-only by default, so a subclass must override this to report its field as writable.
	 */
	public boolean isWritable() {
		return false;
	}

	public String toString() {
		return name;
	}
}
