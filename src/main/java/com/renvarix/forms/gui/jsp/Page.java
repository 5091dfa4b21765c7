package com.renvarix.forms.gui.jsp;

import java.util.Vector;

/**
 * A page of a dialog: its sections in order.
 */
public class Page extends DialogComponent {
	/**
	 * Sections keep the order they were added; Dialog resets their questions in this order.
	 */
	Vector sections = new Vector();

	public Page(Dialog d, String id, String name) {
		super(d, id, name);
	}

	public Vector getSections() {
		return sections;
	}

	public void addSection(Section section) {
		sections.add(section);
	}
}
