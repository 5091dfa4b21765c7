package com.renvarix.forms;

/**
 * The state of one user's work with a forms workbook.
 */
public interface IFormsSession {

	/**
	 * Each session holds the model that builds its views.
	 */
	IApplicationModel getApplicationModel();
}
