package com.renvarix.forms;

import com.renvarix.ruleengine.ExternalRules;

/**
 * Builds the views of a forms session from the rules of a workbook.
 */
public interface IApplicationModel {

	void setAppClass(Class appClass);

	void setXlsMain(String xlsMain);

	void setExternalRules(ExternalRules externalRules);

	/**
	 * Runs the rules to make a new view.
	 * @param params the arguments of the main rule method
	 */
	IView updateView(IFormsRequest request, IFormsSession session, Object[] params);

	boolean controlsBodyOnly();

	void restartModel(String modelURL);
}
