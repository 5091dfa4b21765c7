package com.renvarix.table.external;

/**
 * One external rule: its cell values, column by column.
 */
public class Objects {

	private final Object[] objects;

	public Objects(Object... objects) {
		// A null varargs array becomes an empty rule, so getObjects never returns null.
		this.objects = objects == null ? new Object[0] : objects;
	}

	public Object[] getObjects() {
		return objects;
	}
}
