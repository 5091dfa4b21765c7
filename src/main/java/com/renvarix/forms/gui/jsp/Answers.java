package com.renvarix.forms.gui.jsp;

/**
 * The default answer (and optionally the choices) of the question with the id "question", as
 * Question.setAnswers(Answers[]) reads them.
 */
public class Answers {
	String question;
	String defaultAnswer;
	PossibleAnswers possibleAnswers;

	public String getDefaultAnswer() {
		return defaultAnswer;
	}

	public PossibleAnswers getPossibleAnswers() {
		return possibleAnswers;
	}
}
