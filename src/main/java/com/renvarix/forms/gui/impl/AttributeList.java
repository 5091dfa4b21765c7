package com.renvarix.forms.gui.impl;

import com.renvarix.forms.gui.IAttribute;
import com.renvarix.forms.gui.IAttributeList;

import java.util.ArrayList;

/**
 * Attributes in the order they were first put; putting a known name replaces its value in place.
 */
public class AttributeList implements IAttributeList {
	/**
	 * put and merge keep one entry per name, but add appends without checking for an existing
	 * name.
	 */
	ArrayList<IAttribute> list;

	public AttributeList() {
		list = new ArrayList<IAttribute>();
	}

	public AttributeList(int capacity) {
		list = new ArrayList<IAttribute>(capacity);
	}

	/**
	 * Makes a new list: all attributes of a, then those of b whose names a lacks (a wins).
	 * @return null when both are null
	 */
	public static IAttributeList merge(IAttributeList a, IAttributeList b) {
		if (a == null && b == null) {
			// When only one list is null, the result copies the other one.
			return null;
		}
		AttributeList res = new AttributeList();
		for (IAttributeList l : new IAttributeList[] { a, b }) {
			for (int i = 0; l != null && i < l.size(); i++) {
				// An attribute is taken only when res lacks its name, so a wins over b, and a
				// repeated name keeps its first value.
				if (res.findIndex(l.getAttribute(i).getName()) < 0) {
					res.add(l.getAttribute(i));
				}
			}
		}
		return res;
	}

	public void put(String name, String value) {
		int i = findIndex(name);
		if (i < 0) {
			list.add(new Attribute(name, value));
		} else {
			// Replacing the entry in place keeps the attribute's original position.
			list.set(i, new Attribute(name, value));
		}
	}

	public void add(IAttribute attribute) {
		list.add(attribute);
	}

	/** @return the index of the named attribute, or -1 */
	public int findIndex(String name) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	public String get(String name) {
		int i = findIndex(name);
		return i < 0 ? null : list.get(i).getValue();
	}

	public IAttribute getAttribute(int i) {
		return list.get(i);
	}

	public int size() {
		return list.size();
	}

	static class Attribute implements IAttribute {
		String name, value;

		Attribute(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}
}
