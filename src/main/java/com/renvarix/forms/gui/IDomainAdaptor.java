package com.renvarix.forms.gui;

/**
 * The allowed values of a field (the options of a select box), each with a display text.
 */
public interface IDomainAdaptor {

	/**
	 * getValue and getDisplay take indexes from 0 to size() - 1.
	 */
	int size();

	/** @return the value stored when the i-th choice is taken */
	String getValue(int i);

	/** @return the text shown for the i-th choice */
	String getDisplay(int i);
}
