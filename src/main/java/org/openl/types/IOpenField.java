/*
 * A named, typed field that is read and written on a target object in a runtime environment.
 */
package org.openl.types;

import org.openl.vm.IRuntimeEnv;

public interface IOpenField {

	String getName();

	IOpenClass getType();

	Object get(Object target, IRuntimeEnv env);

	void set(Object target, Object value, IRuntimeEnv env);

	boolean isWritable();
}
