package com.renvarix.forms.gui.impl;

import com.renvarix.forms.gui.IComponentList;
import com.renvarix.forms.gui.IGUIComponent;

import java.util.ArrayList;

/**
 * The children of a component, in the order they were added.
 */
public class ComponentList implements IComponentList {
	ArrayList<IGUIComponent> list = new ArrayList<IGUIComponent>();

	/**
	 * Keeps insertion order and accepts null and duplicates; getComponent follows the ArrayList
	 * bounds checks.
	 */
	public void addComponent(IGUIComponent component) {
		list.add(component);
	}

	public int size() {
		return list.size();
	}

	public IGUIComponent getComponent(int i) {
		return list.get(i);
	}
}
