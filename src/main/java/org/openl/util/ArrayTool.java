package org.openl.util;

import java.lang.reflect.Array;

public class ArrayTool {

	/**
	 * 0 for an instance of base, 1 for base[], 2 for base[][] and so on; -1 otherwise (also for null).
	 */
	public static int dimensionOfArray(Object ary, Class base) {
		if (ary == null) {
			return -1;
		}
		int dim = 0;
		Class c = ary.getClass();
		// Strips one array level per step, e.g. String[][] gives 2 with component String.
		for (; c.isArray(); c = c.getComponentType()) {
			dim++;
		}
		// Tests assignability, not equality: an Integer[] against Number gives 1.
		return base.isAssignableFrom(c) ? dim : -1;
	}

	/**
	 * A new array, one longer, of the same component type, with value last (null array: Object[]).
	 */
	public static Object add(Object array, Object value) {
		if (array == null) {
			return new Object[] { value };
		}
		int len = Array.getLength(array);
		// Keeps the component type, so int[] stays int[] and value must fit it or Array.set
		// throws.
		Object res = Array.newInstance(array.getClass().getComponentType(), len + 1);
		System.arraycopy(array, 0, res, 0, len);
		Array.set(res, len, value);
		return res;
	}
}
