package com.renvarix.forms.gui.jsp;

/**
 * A named list of choices, which a question takes through setAnswers(default, id).
 */
public class PossibleAnswers {
	String id;
	/**
	 * The array is stored and returned as is, not copied, so changes to it show through.
	 */
	String[] choices;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String[] getChoices() {
		return choices;
	}

	public void setChoices(String[] choices) {
		this.choices = choices;
	}
}
