package com.renvarix.forms.gui;

/**
 * A name/value pair of an attribute list.
 */
public interface IAttribute {

	/**
	 * AttributeList compares names exactly, with case mattering.
	 */
	String getName();

	String getValue();
}
