package org.openl.types;

/**
 * How arrays of a type are made.
 */
public interface IAggregateInfo {

	/**
	 * A new array of the component type with the given length.
	 */
	Object makeIndexedAggregate(IOpenClass componentType, int length);
}
