package com.renvarix.forms.gui.jsp;

import com.renvarix.forms.IFormsRequest;
import com.renvarix.ruleengine.OpenRulesEngine;

import java.util.Vector;

/**
 * A dialog built by the rules of a workbook: its method defineDialog(Dialog dialog) adds the
 * pages, their sections and the sections' questions; a method getPossibleAnswers() may return
 * the PossibleAnswers[] that questions name in setAnswers(default, id).
 */
public class Dialog {
	Vector pages = new Vector();
	OpenRulesEngine engine;
	int errors;

	/**
	 * Compiles the workbook, runs defineDialog and gives every question its default answer.
	 */
	public Dialog(String xlsMain) {
		// defineDialog gets this dialog and adds its pages through addPage while the rules run.
		engine = new OpenRulesEngine(xlsMain);
		engine.run("defineDialog", this);
		// Defaults are set only after defineDialog has built every question, and visibility is
		// then computed from them.
		for (int i = 0; i < pages.size(); i++) {
			Vector sections = ((Page) pages.elementAt(i)).getSections();
			for (int j = 0; j < sections.size(); j++) {
				((Section) sections.elementAt(j)).resetAllQuestions();
			}
		}
		updateVisibility();
	}

	public OpenRulesEngine getEngine() {
		return engine;
	}

	public Vector getPages() {
		return pages;
	}

	public void addPage(Page page) {
		pages.add(page);
	}

	/** Counts one more error (a failed range validation). */
	public void addError() {
		errors++;
	}

	public int getErrors() {
		return errors;
	}

	/** @return the question with this id, or null */
	public Question getQuestion(String id) {
		// Linear search in dialog order: with repeated ids the first question wins; a question
		// with a null id throws.
		QuestionIterator it = new QuestionIterator(this);
		while (it.hasNext()) {
			Question q = it.next();
			if (q.getId().equals(id)) {
				return q;
			}
		}
		return null;
	}

	/**
	 * Stores the submitted answers of the shown questions (a value named by the question's id;
	 * questions without one keep their answers), clears the error count and updates which
	 * questions are shown.
	 */
	public void acceptAnswers(IFormsRequest request) {
		// Reset before the new answers; validate counts range errors afterwards.
		errors = 0;
		QuestionIterator it = new QuestionIterator(this);
		while (it.hasNext()) {
			Question q = it.next();
			String answer = request.getParameter(q.getId());
			// Hidden questions keep their answers even when a value is submitted.
			if (!q.isHidden() && answer != null) {
				q.setAnswer(answer);
			}
		}
		// Visibility follows the new answers, so a question first shown by this submit gets its
		// value only on the next one.
		updateVisibility();
	}

	/**
	 * Shows the children of each shown question whose answer is true and hides (with their
	 * descendants) those of the others; a parent comes before its children in the dialog.
	 */
	void updateVisibility() {
		QuestionIterator it = new QuestionIterator(this);
		while (it.hasNext()) {
			Question q = it.next();
			// Questions hidden earlier in this pass are skipped, leaving their children as the
			// hiding parent set them; this needs parents to come before children.
			if (q.isHidden() || q.getChildren().isEmpty()) {
				continue;
			}
			if (q.isAnswerTrue()) {
				q.showChildren();
			} else {
				q.hideChildren();
			}
		}
	}

	/**
	 * @return the validation message of the question's answer by its type ("" when valid):
	 * QuestionInteger, QuestionNumber, or QuestionRange (which counts an error)
	 */
	public String validate(Question q) {
		// Types are compared by exact name; any other type is always valid.
		if ("QuestionInteger".equals(q.getType())) {
			return q.validateIntegerAnswer();
		}
		if ("QuestionNumber".equals(q.getType())) {
			return q.validateDoubleAnswer();
		}
		if ("QuestionRange".equals(q.getType())) {
			return q.validateRange();
		}
		return "";
	}
}
