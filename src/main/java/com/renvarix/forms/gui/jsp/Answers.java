package com.renvarix.forms.gui.jsp;

/**
 * The default answer (and optionally the choices) of the question with the id "question", as
 * Question.setAnswers(Answers[]) reads them.
 */
public class Answers {
	/**
	 * A question id, not its text; possibleAnswers stays null when only a default is given.
	 */
	String question;
	String defaultAnswer;
	PossibleAnswers possibleAnswers;

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getDefaultAnswer() {
		return defaultAnswer;
	}

	public void setDefaultAnswer(String defaultAnswer) {
		this.defaultAnswer = defaultAnswer;
	}

	public PossibleAnswers getPossibleAnswers() {
		return possibleAnswers;
	}

	public void setPossibleAnswers(PossibleAnswers possibleAnswers) {
		this.possibleAnswers = possibleAnswers;
	}
}
