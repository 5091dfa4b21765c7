package com.renvarix.ruleengine;

import java.util.HashMap;

/**
 * <code>BusinessMap</code> defines the representation of a business concept
 * and gives access to the attributes of its associated
 * <code>DecisionObject</code>.
 */
public interface BusinessMap {
	/**
	 * Returns the name of the <i>business concept</i>.
	 * 
	 * @return	name of <i>business concept</i>.
	 */
	String getBusinessConcept();
	
	/**
	 * Returns the map of the user defined attributes and their datatypes.
	 * @return	the map of the user defined attributes to their types.
	 */
	HashMap<String, String> getNamedTypes();

	/**
	 * Sets attribute for the business object without type checking.
	 * The method <code>getType</code> returns the expected attribute type.
	 * 
	 * @param name		the name of attribute as reported by <code>getNamedTypes</code>.
	 * @param value		the value of the attribute in its string representation.
	 */
	void setAttribute(String name, String value);
	
	/**
	 * Gets attribute value as string.
	 * 
	 * @param name		the name of attribute as reported by <code>getNamedTypes</code>.
	 * @return		the value of the attribute as string.
	 * 					To get the actual value of the attribute it must be converted
	 * 					to the type returned by <code>getType</code>.
	 */
	String getAttribute(String name);
	
	/**
	 * Gets type of the attributes as string.
	 * 
	 * @param name		the name of attribute as reported by <code>getNamedTypes</code>.
	 * @return the type of attribute. The type can be primitive (string,int,double),
	 * 			a complex type, or array of primitive or complex types with sign "[]".
	 * 
	 */
	String getType(String name);
	
	/**
	 * Returns the associated <code>DecisionObject</code>.
	 * 
	 * @return the associated <code>DecisionObject</code>.
	 * 
	 * @see com.renvarix.ruleengine.DecisionObject
	 */
	DecisionObject getDecisionObject();
	
	/**
	 * Returns a printable list of attribute names paired with their types.
	 */
	String showTypes();

}
