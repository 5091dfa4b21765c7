package com.renvarix.forms.gui;

/**
 * Connects a GUI component with a value of the data model: reads it as text and writes
 * input text back.
 */
public interface IDataModelAdaptor {

	/** @return the model value as text, or null */
	String getValue();

	/** Stores the text entered by a user into the model */
	void acceptInput(String inputValue);

	/** @return the allowed values, or null when any value is allowed */
	IDomainAdaptor getDomainAdaptor();
}
