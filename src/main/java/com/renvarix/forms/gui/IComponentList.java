package com.renvarix.forms.gui;

/**
 * The ordered children of a GUI component.
 */
public interface IComponentList {

	int size();

	/**
	 * i runs from 0 to size() - 1, in child order.
	 */
	IGUIComponent getComponent(int i);
}
