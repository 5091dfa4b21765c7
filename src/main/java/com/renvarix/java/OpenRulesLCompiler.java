package com.renvarix.java;

import com.renvarix.ruleengine.OpenRulesEngine;

/**
 * Compiles a workbook the way the rules engine loads it; EvalXlsTask loads this class by name
 * through its own classpath.
 */
public class OpenRulesLCompiler
{
	/**
	 * Compiles the workbook at source (a URL or a path). The engine throws compile errors as
	 * SyntaxErrorException and a workbook that cannot be loaded or set up as
	 * OpenConfigurationException.
	 * 
	 * @param source URL or path of the workbook
	 * @param languageId not read (EvalXlsTask passes com.renvarix.lang.xls, the only language)
	 * @param unused not read (EvalXlsTask passes null)
	 */
	public void compile(String source, String languageId, String unused)
	{
		// The engine and its libraries may look classes up through the context class loader,
		// which under Ant is not the loader of this class.
		Thread thread = Thread.currentThread();
		ClassLoader old = thread.getContextClassLoader();
		thread.setContextClassLoader(getClass().getClassLoader());
		try
		{
			// The engine is made only to compile and is then dropped; its errors reach the caller
			// as thrown.
			new OpenRulesEngine(source);
		}
		finally
		{
			// Restored in finally, so the calling thread keeps its loader even when compiling
			// fails.
			thread.setContextClassLoader(old);
		}
	}
}
