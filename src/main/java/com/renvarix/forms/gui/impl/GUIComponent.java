package com.renvarix.forms.gui.impl;

import com.renvarix.forms.gui.IAttributeList;
import com.renvarix.forms.gui.IComponentList;
import com.renvarix.forms.gui.IDataModelAdaptor;
import com.renvarix.forms.gui.IGUIComponent;

/**
 * A GUI component whose name, text, attributes, children and data model adaptor are set
 * by its builder.
 */
public class GUIComponent implements IGUIComponent {
	String name;
	String stringValue;
	IAttributeList attributes;
	IComponentList children;
	IDataModelAdaptor dataModelAdaptor;

	/**
	 * Makes a component from {name, text, attrName1, attrValue1, ...}; name or text may be null.
	 */
	public static GUIComponent makeComponent(String[] def) {
		GUIComponent gc = new GUIComponent();
		gc.name = def[0];
		// A one-element def gives a component with no text.
		gc.stringValue = def.length > 1 ? def[1] : null;
		// Only full pairs from index 2 are read: in {"p", "hi", "class"} the trailing name has no
		// value and is dropped.
		for (int i = 2; i + 1 < def.length; i += 2) {
			gc.setAttribute(def[i], def[i + 1]);
		}
		return gc;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStringValue() {
		return stringValue;
	}

	public IAttributeList getAttributes() {
		return attributes;
	}

	public void setAttributes(IAttributeList attributes) {
		this.attributes = attributes;
	}

	/**
	 * Puts one attribute into the component's list, making the list when it has none.
	 */
	public void setAttribute(String name, String value) {
		// The cast below needs an AttributeList; a list of another kind given to setAttributes
		// makes this throw ClassCastException.
		if (attributes == null) {
			attributes = new AttributeList();
		}
		((AttributeList) attributes).put(name, value);
	}

	public IComponentList getChildren() {
		return children;
	}

	public void setChildren(IComponentList children) {
		this.children = children;
	}

	public IDataModelAdaptor getDataModelAdaptor() {
		return dataModelAdaptor;
	}

	public void setDataModelAdaptor(IDataModelAdaptor adaptor) {
		this.dataModelAdaptor = adaptor;
	}
}
