package com.renvarix.forms.gui;

/**
 * A node of a view tree: an element (a name, attributes and children), a text leaf
 * (a string value) or, with a data model adaptor, an input field or a shown value.
 */
public interface IGUIComponent {

	/** @return the element name, or null for a text leaf or a plain group */
	String getName();

	/** @return the text of a leaf, or null */
	String getStringValue();

	/**
	 * The result may be null; AttributeList.merge accepts a null list.
	 */
	IAttributeList getAttributes();

	void setAttributes(IAttributeList attributes);

	/** @return the children, or null when there are none */
	IComponentList getChildren();

	/** @return the adaptor to the model value this component shows or edits, or null */
	IDataModelAdaptor getDataModelAdaptor();
}
