package com.renvarix.lang.xls;

import org.openl.OpenConfigurationException;
import org.openl.OpenL;

/**
 * Gives the OpenL of the xls language; the table keywords and binders are those registered in
 * XlsLoader.tableHeaders() and XlsBinder.binderFactory() (subclasses add theirs before building).
 */
public class XlsOpenLBuilder {

	public static final String LANG_NAME = "com.renvarix.lang.xls";

	public OpenL build(String category) throws OpenConfigurationException {
		return new OpenL(category == null ? LANG_NAME : category);
	}
}
