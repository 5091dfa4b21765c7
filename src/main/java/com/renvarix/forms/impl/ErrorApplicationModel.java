package com.renvarix.forms.impl;

import com.renvarix.forms.IFormsRequest;
import com.renvarix.forms.IFormsSession;
import com.renvarix.forms.IView;
import com.renvarix.forms.gui.impl.GUIComponent;

/**
 * The application model of a session whose own model could not be made: every view shows the
 * error message.
 */
public class ErrorApplicationModel extends ApplicationModel {
	String message;

	public ErrorApplicationModel(String message) {
		this.message = message;
	}

	public IView updateView(IFormsRequest request, IFormsSession session, Object[] params) {
		View view = new View();
		// Renders as a p element with class "error"; the message is escaped when written, and
		// request, session and params are not read.
		view.setTopComponent(GUIComponent.makeComponent(new String[] { "p", message, "class", "error" }));
		return view;
	}
}
