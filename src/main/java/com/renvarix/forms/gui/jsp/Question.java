/*
 * Holds one dialog question's state: its answer, default answer, choice list, display hints,
 * validation rule and flags, plus a set of child questions. setAnswer stores the answer and marks
 * it valid, and for the "QuestionBoolean" type it rewrites the answer to "true" or "false" through
 * isTrue. The validate methods parse the answer and check it against a rule of the form {"Range",
 * min, max}, returning an empty string when it passes and a message otherwise. Children are linked
 * by setParent on the parent found through the dialog, and the reset and hide operations recurse
 * down that child set.
 */
package com.renvarix.forms.gui.jsp;

import com.renvarix.forms.gui.impl.TableLayout;

import java.util.HashSet;
import java.util.Set;

import org.openl.util.Log;

public class Question extends DialogComponent {
	String type;
	String[] possibleAnswers;	// Choose one of
	String defaultAnswer;		// Default answer
	String domain;
	String answer = null;    	// Answer
	String showAs;
	TableLayout layout;
	/**
	 * Read as a rule whose first element names it; the validate methods act only on exactly
	 * {"Range", min, max}, with the bounds kept as strings and parsed on each call.
	 */
	String[] validation;
	int size;
	int rows, cols;
	int number;
	boolean answerValid;
	boolean askable;
	boolean applicable;
	boolean required;
	/**
	 * Filled only by other questions' setParent; being a HashSet, adding an equal child again has
	 * no effect, and the order of iteration is not fixed.
	 */
	Set<Question> children;

	public Question(Dialog d, String id, String name) {
		super(d, id, name);
		defaultAnswer = null;
		// A new question starts with one placeholder choice until answers are loaded.
		possibleAnswers = new String[]{"Select"};
		children = new HashSet<Question>();
		layout = null;
		showAs = "";
		validation = null;
		size = 0;
		rows = 0;
		cols = 0;
		askable = true;
		applicable = true;
		required = false;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public final boolean isApplicable() {
		return applicable;
	}

	public final void setApplicable(boolean applicable) {
		this.applicable = applicable;
	}

	public final boolean isAskable() {
		return askable;
	}

	public final void setAskable(boolean askable) {
		this.askable = askable;
	}

	public final boolean isAnswerValid() {
		return answerValid;
	}

	public final void setAnswerValid(boolean answerValid) {
		this.answerValid = answerValid;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
	public final int getNumber() {
		return number;
	}

	public final void setNumber(int number) {
		this.number = number;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String[] getPossibleAnswers() {
		return possibleAnswers;
	}

	public void setPossibleAnswers(String[] possibleAnswers) {
		this.possibleAnswers = possibleAnswers;
	}
	
	public String getAnswer() {
		return answer;
	}

	/**
	 * Every call marks the answer valid, even for null or blank. type must be set first, since it
	 * is compared directly. For "QuestionBoolean" only the six spellings isTrue accepts become
	 * "true", so "Y", "1" or null all become "false".
	 */
	public void setAnswer(String answer) {
		this.answer = answer;
		setAnswerValid(true);
		if (type.equals("QuestionBoolean")) {
			// Normalize boolean answers to "true"/"false"
			if (isTrue(answer)) {
				this.answer = "true";
			} else {
				this.answer = "false";
			}
		}
	}

	/**
	 * An undefined answer (null or blank) matches only a null argument, so answer "  " with s ""
	 * gives false. For booleans both sides go through isTrue: answer "true" matches "YES", and
	 * answer "false" matches "no" or null. Other types use exact, case-sensitive equals.
	 */
	public boolean compare(String s) {
		if (!isAnswerDefined()) {
			if (s == null) {
				return true;
			}
			return false;
		}
		if (answer == null) {
			if (s == null) {
				return true;
			}
			return false;
		}
		// Boolean type
		if (!type.equals("QuestionBoolean")) {
			return answer.equals(s);
		}
		if (isTrue(s) && isAnswerTrue()) {
			return true;
		}
		if (!isTrue(s) && !isAnswerTrue()) {
			return true;
		}
		return false;
	}
	
	/**
	 * The literals are the receivers, so null returns false without error; "tRUE" or " yes" with a
	 * space also return false.
	 */
	static boolean isTrue(String s) {
		if ("true".equals(s) || "TRUE".equals(s) || "True".equals(s)
				|| "yes".equals(s) || "YES".equals(s) || "Yes".equals(s)) {
			return true;
		}
		return false;
	}

	public boolean isAnswerTrue() {
		return isTrue(answer);
	}

	/**
	 * True for anything isTrue rejects, including a null or blank answer.
	 */
	public boolean isAnswerFalse() {
		return !isAnswerTrue();
	}

	public void setAnswerTrue() {
		setAnswer("true");
	}

	public void setAnswerFalse() {
		setAnswer("false");
	}

	public String getShowAs() {
		return showAs;
	}

	public void setShowAs(String showAs) {
		this.showAs = showAs;
	}

	public TableLayout getLayout() {
		return layout;
	}

	public void setLayout(TableLayout layout) {
		this.layout = layout;
	}

	/**
	 * Each entry whose question equals this id is applied in array order, so with duplicates the
	 * last one wins. Its default becomes both the current and the default answer, and the choices
	 * are replaced only when that entry carries possible answers.
	 */
	public void setAnswers(Answers[] questionAnswers) {
		for (int i = 0; i < questionAnswers.length; i++) {
			Answers qa = questionAnswers[i];
			if (qa.question.equals(getId())) {
				String a = qa.getDefaultAnswer();
				setAnswer(a);
				setDefaultAnswer(a);
				if (qa.getPossibleAnswers() != null) {
					possibleAnswers = qa.getPossibleAnswers().getChoices();
				}
			}
		}
	}

	public void setAnswers(String defaultAnswer, String[] possibleAnswers) {
		setDefaultAnswer(defaultAnswer);
		setPossibleAnswers(possibleAnswers);
	}

	/**
	 * The default is set even when the pointer is null. The choices come from the first engine
	 * result whose id equals the pointer; a null result or no match keeps the existing choices.
	 * Any exception, including a failed cast, is logged and otherwise ignored.
	 */
	public void setAnswers(String defaultAnswer, String pointerToPossibleAnswers) {
		setDefaultAnswer(defaultAnswer);
		if (pointerToPossibleAnswers == null) {
			return;
		}
		// Find in Dialog environment by calling method
		// getPossibleAnswers
		try {
			PossibleAnswers[] possibleAnswers = (PossibleAnswers[]) getDialog()
					.getEngine().run("getPossibleAnswers");
			if (possibleAnswers == null) {
				return;
			}
			for (PossibleAnswers pa : possibleAnswers) {
			 if (pointerToPossibleAnswers .equals(pa.getId())) {
					setPossibleAnswers(pa.getChoices()); 
					return; 
				}
			}
		} catch (Exception e) {
			Log.error("The method \"getPossibleAnswers\" is not defined in Excel");
		}
	}

	public final String[] getValidation() {
		return validation;
	}

	public final void setValidation(String[] validation) {
		this.validation = validation;
	}

	public final int getSize() {
		return size;
	}

	public final void setSize(int size) {
		this.size = size;
	}
	
	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public int getCols() {
		return cols;
	}

	public void setCols(int cols) {
		this.cols = cols;
	}

	/**
	 * Compares only the rule name in the first element; a null validation gives false.
	 */
	public boolean isValidationPattern(String pattern) {
		if (validation != null && validation[0].equals(pattern)) {
			return true;
		}
		return false;
	}

	/**
	 * Blank follows String.trim, so a whitespace-only answer such as "  " counts as undefined.
	 */
	public boolean isAnswerDefined() {
		if (answer == null || answer.trim().length() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * An empty string means OK, and an undefined answer passes without parsing. Commas are not
	 * stripped here, so "1,000" is reported invalid. Bounds are inclusive: with
	 * {"Range","1","10"}, "10" passes and "12" gives "The answer should be within 1 and 10".
	 */
	public String validateIntegerAnswer() {
		String OK = "";
		if (!isAnswerDefined()) {
			return OK;
		}
		int answer;
		try {
			answer = Integer.parseInt(getAnswer());
		} catch (Exception e) {
			return "Invalid integer answer";
		}
		// Any rule other than a three-element Range counts as no rule.
		if (validation == null || validation.length != 3
				|| !validation[0].equals("Range")) {
			return OK;
		}
		// Validation === Range
		try {
			int min = Integer.parseInt(getValidation()[1]);
			int max = Integer.parseInt(getValidation()[2]);
			if (answer >= min && answer <= max) {
				return OK;
			}
			return "The answer should be within " + min + " and " + max;
		} catch (Exception e) {
			return "Invalid validation parameters";
		}
	}

	/**
	 * Same flow as validateIntegerAnswer with double parsing; the message prints the parsed
	 * bounds, so "1" and "10" appear as 1.0 and 10.0.
	 */
	public String validateDoubleAnswer() {
		String OK = "";
		if (answer == null || answer.trim().length() == 0) {
			return OK;
		}
		double answer;
		try {
			answer = Double.parseDouble(getAnswer());
		} catch (Exception e) {
			return "Invalid numeric answer";
		}
		if (validation == null || validation.length != 3
				|| !validation[0].equals("Range")) {
			return OK;
		}
		// Validation === Range
		try {
			double min = Double.parseDouble(getValidation()[1]);
			double max = Double.parseDouble(getValidation()[2]);
			if (answer >= min && answer <= max) {
				return OK;
			}
			return "The answer should be within " + min + " and " + max;
		} catch (Exception e) {
			return "Invalid validation parameters";
		}
	}

	/**
	 * Like validateDoubleAnswer, but a failing answer also calls the dialog's addError on each
	 * call, and the message quotes the bounds as written, e.g. "ERROR: The answer should be within
	 * 1 and 10".
	 */
	public String validateRange() {
		String OK = "";
		if (answer == null || answer.trim().length() == 0) {
			return OK;
		}
		double answer;
		try {
			answer = Double.parseDouble(getAnswer());
		} catch (Exception e) {
			return "Invalid numeric answer";
		}
		if (validation == null || validation.length != 3
				|| !validation[0].equals("Range")) {
			return OK;
		}
		// Validation === Range
		try {
			double min = Double.parseDouble(getValidation()[1]);
			double max = Double.parseDouble(getValidation()[2]);
			if (answer >= min && answer <= max) {
				return OK;
			}
			getDialog().addError();
			return "ERROR: The answer should be within "
					+ getValidation()[1] + " and " + getValidation()[2];
		} catch (Exception e) {
			return "Invalid validation parameters";
		}
	}

	/**
	 * Writes the field directly rather than through setAnswer, so validity and boolean handling
	 * are untouched; "1,234,5" becomes "12345".
	 */
	void removeChar(char c) {
		if (answer == null) {
			return;
		}
		String r = "";
		for (int i = 0; i < answer.length(); i++) {
			if (answer.charAt(i) != c) {
				r += answer.charAt(i);
			}
		}
		answer = r;
	}

	/**
	 * Stripping the commas changes the stored answer for later getAnswer calls too. A null or
	 * unparsable answer is logged and yields NaN.
	 */
	public double getDoubleAnswer() {
		try {
			removeChar(',');
			return Double.parseDouble(getAnswer());
		} catch (Exception e) {
			Log.error("Invalid double answer: " + answer);
			return Double.NaN;
		}
	}

	/**
	 * "1,000" returns 1000; a null or unparsable answer is logged and yields Integer.MIN_VALUE.
	 */
	public int getIntAnswer() {
		try {
			removeChar(',');
			return Integer.parseInt(getAnswer());
		} catch (Exception e) {
			Log.error("Invalid integer answer: " + answer);
			return Integer.MIN_VALUE;
		}
	}

	public void setIntAnswer(int ans) {
		setAnswer("" + ans);
	}

	public void setDoubleAnswer(double ans) {
		setAnswer("" + ans);
	}

	public String getDefaultAnswer() {
		return defaultAnswer;
	}

	public void setDefaultAnswer(String defaultAnswer) {
		this.defaultAnswer = defaultAnswer;
	}

	public Set<Question> getChildren() {
		return children;
	}

	/**
	 * Only the parent records the link; this question keeps no parent reference. If the dialog
	 * doesn't resolve the id, nothing is linked and nothing is reported, so the parent must be in
	 * the dialog first.
	 */
	public void setParent(String questionId) {
		Question parent = getDialog().getQuestion(questionId);
		if (parent != null) {
			parent.getChildren().add(this);
		}
	}

	/**
	 * Resets the whole subtree depth-first, so the child links must not form a cycle.
	 */
	public void resetDefaultAnswer() {
		setAnswer(getDefaultAnswer());
		resetChildren();
	}

	public void resetChildren() {
		for (Question child : children) {
			child.resetDefaultAnswer();
		}
	}

	/**
	 * Hiding cascades to every descendant, whereas show reveals only this question, showChildren
	 * one level down and showWithAllChildren the whole subtree.
	 */
	public void hide() {
		setHidden(true);
		hideChildren();
	}

	public void hideChildren() {
		for (Question child : children) {
			child.hide();
		}
	}

	public void show() {
		setHidden(false);
	}

	public void showChildren() {
		for (Question child : children) {
			child.show();
		}
	}

	public void showWithAllChildren() {
		setHidden(false);
		for (Question child : children) {
			child.showWithAllChildren();
		}
	}

	@Override
	public String toString() {
		return "Question [id=" + id + ", type=" + type + ", defaultAnswer="
				+ defaultAnswer + ", domain=" + domain + ", answer=" + answer
				+ ", hidden=" + hidden + "]";
	}

}
