package com.renvarix.java;

import com.renvarix.ruleengine.OpenRulesEngine;

import org.openl.OpenConfigurationException;

/**
 * Compiles a workbook the way the rules engine loads it; EvalXlsTask loads this class by name
 * through its own classpath.
 */
public class OpenRulesLCompiler
{
	private static final String XLS_LANGUAGE = "com.renvarix.lang.xls";

	/**
	 * Compiles the workbook at source (a URL or a path) with the language languageId, which must
	 * be com.renvarix.lang.xls. The engine throws compile errors as SyntaxErrorException and a
	 * workbook that cannot be loaded or set up as OpenConfigurationException; another language is
	 * an OpenConfigurationException too.
	 * 
	 * @param source URL or path of the workbook
	 * @param languageId the language of the workbook
	 * @param unused not read (EvalXlsTask passes null)
	 */
	public void compile(String source, String languageId, String unused)
	{
		if (!XLS_LANGUAGE.equals(languageId))
			throw new OpenConfigurationException("Unknown language " + languageId, null);
		// The engine and its libraries may look classes up through the context class loader,
		// which under Ant is not the loader of this class.
		Thread thread = Thread.currentThread();
		ClassLoader old = thread.getContextClassLoader();
		thread.setContextClassLoader(getClass().getClassLoader());
		try
		{
			new OpenRulesEngine(source);
		}
		finally
		{
			thread.setContextClassLoader(old);
		}
	}
}
