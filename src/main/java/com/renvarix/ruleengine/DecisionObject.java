package com.renvarix.ruleengine;

import java.util.HashMap;

/**
 * Represents a dynamic JavaBean object for attributes.
 * 
 */
public interface DecisionObject {
	/**
	 * Returns all attributes of an object.
	 * @return the list of attribute names and types
	 */
	HashMap<String, String> getAttributes();
	/**
	 * Modifies an attribute of an object.
	 * @param name the name of the attribute. 
	 * @param value a String value that is automatically converted to a proper type.
	 */
	void setAttribute(String name, String value);
	/**
	 * Gets a value of an attribute of an object.
	 * @param name the name of the attribute. 
	 * @return a String value that is automatically converted from the base type.
	 */
	String getAttribute(String name);
}
