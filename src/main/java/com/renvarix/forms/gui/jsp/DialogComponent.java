package com.renvarix.forms.gui.jsp;

/**
 * A part of a dialog (a page, a section or a question) with an id, a display name and a
 * hidden flag.
 */
public class DialogComponent {
	Dialog dialog;
	String id;
	String name;
	/**
	 * Starts false, so every part is shown until something hides it.
	 */
	boolean hidden;

	public DialogComponent(Dialog d, String id, String name) {
		this.dialog = d;
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Dialog getDialog() {
		return dialog;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
}
