package com.renvarix.forms.gui;

/**
 * An ordered list of named attributes with index access.
 */
public interface IAttributeList {

	/** @return the value of the named attribute, or null when absent */
	String get(String name);

	/**
	 * i runs from 0 to size() - 1, in list order.
	 */
	IAttribute getAttribute(int i);

	int size();
}
