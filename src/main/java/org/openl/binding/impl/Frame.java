package org.openl.binding.impl;

import org.openl.vm.IRuntimeEnv;

/**
 * The variables of one run of a compiled method: the target (module instance), then parameters and
 * locals by slot, and the pending jump (break, continue, return).
 */
public class Frame implements IRuntimeEnv {

	static final int NONE = 0, BREAK = 1, CONTINUE = 2, RETURN = 3;

	final Object target;

	final Object[] vars;

	int jump;

	Object result;

	public Frame(Object target, Object[] params, int size) {
		this.target = target;
		// Sized to hold every parameter even when size is smaller: three params with size 2 give
		// three slots; null params give size slots.
		this.vars = new Object[Math.max(size, params == null ? 0 : params.length)];
		if (params != null) {
			System.arraycopy(params, 0, vars, 0, params.length);
		}
	}

	/**
	 * The value given to return, or the given value when the code did not return.
	 */
	public Object result(Object value) {
		// A jump other than RETURN leaves the given value as the result.
		return jump == RETURN ? result : value;
	}
}
