package com.renvarix.types;

/**
 * An error found while a decision runs: its type (such as "Validation") and an explanation.
 */
public class Error {

	/**
	 * Both fields are null until set.
	 */
	String type;
	String explanation;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExplanation() {
		return explanation;
	}

	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}
}
