package org.openl.types.impl;

import java.lang.reflect.Array;

import org.openl.types.IAggregateInfo;
import org.openl.types.IOpenClass;

/**
 * Arrays of a type: arrays of its instance class (DynamicObject[] for datatypes).
 */
public class DynamicArrayAggregateInfo implements IAggregateInfo {

	public static final DynamicArrayAggregateInfo aggregateInfo = new DynamicArrayAggregateInfo();

	public Object makeIndexedAggregate(IOpenClass componentType, int length) {
		Class c = componentType.getInstanceClass();
		// A type without an instance class falls back to Object[], so creation does not fail on a
		// null class.
		return Array.newInstance(c == null ? Object.class : c, length);
	}
}
