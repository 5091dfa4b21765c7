/*
 * Keeps a page section's questions in the order they were added and builds up one combined table
 * layout for them. Lookup by id returns the first match, and resetting calls each question's
 * reset, which also cascades to that question's children.
 */
package com.renvarix.forms.gui.jsp;

import com.renvarix.forms.gui.impl.TableLayout;

import java.util.Iterator;
import java.util.Vector;

public class Section extends DialogComponent {
	
	Vector questions = new Vector();
	TableLayout layout;

	public Section(Dialog d, String id, String name) {
		super(d, id, name);
	}

	public Vector getQuestions() {
		return questions;
	}
	
	public void setQuestions(Vector questions) {
		this.questions = questions;
	}

	public void addQuestion(Question question) {
		questions.add(question);
	}

	public Question getQuestion(String id) {
		for (Iterator it = questions.iterator(); it.hasNext();) {
			Question question = (Question) it.next();
			if (question.getId().equals(id)) {
				return question;
			}
		}
		return null;
	}
	
	public void resetAllQuestions() {
		for (Iterator it = questions.iterator(); it.hasNext();) {
			Question question = (Question) it.next();
			question.resetDefaultAnswer();
		}
	}
	
	public TableLayout getLayout() {
		return layout;
	}
	public void setLayout(TableLayout layout) {
		this.layout = layout;
	}
	
	/**
	 * The first layout is kept as given; each later one is merged with the accumulated layout
	 * through TableLayout.merge.
	 */
	public void addLayout(TableLayout questionLayout) {
		if (layout != null) {
			layout = TableLayout.merge(layout, questionLayout);
		} else {
			layout = questionLayout;
		}
	}

}
