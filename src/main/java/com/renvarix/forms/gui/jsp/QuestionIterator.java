/*
 * Flattens a dialog's questions once, at construction, into a single list ordered by page, then
 * section, then question. A cursor starting before the first element walks it; later changes to
 * the dialog are not seen.
 */
package com.renvarix.forms.gui.jsp;

import java.util.Vector;

public class QuestionIterator {
	int current = -1;
	Vector questions = new Vector();

	public QuestionIterator(Dialog dialog) {
		Page page;
		Section section;
		Question question;

		for (int i = 0; i < dialog.pages.size(); i++) {
			page = (Page) dialog.pages.elementAt(i);
			for (int j = 0; j < page.getSections().size(); j++) {
				section = (Section) page.getSections().elementAt(j);
				for (int k = 0; k < section.getQuestions().size(); k++) {
					question = (Question) section.getQuestions().elementAt(k);
					questions.add(question);
				}
			}
		}
	}

	/**
	 * Advances even past the end, returning null there.
	 */
	public Question next() {
		current++;
		if (current < questions.size()) {
			return (Question) questions.get(current);
		}
		return null;
	}

	public boolean hasNext() {
		if (current + 1 < questions.size()) {
			return true;
		}
		return false;
	}

}
