package com.renvarix.forms;

/**
 * The state of one user's work with a forms workbook.
 */
public interface IFormsSession {

	IApplicationModel getApplicationModel();

	/** @return true when the rules build the page body only, so the page adds the form tags */
	boolean controlsBodyOnly();

	/** Drops the compiled rules; a non-null name selects another workbook. */
	void restartModel(String modelURL);
}
