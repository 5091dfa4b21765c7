package com.renvarix.java;

import com.renvarix.ruleengine.OpenRulesEngine;

import java.io.File;

import org.openl.OpenConfigurationException;
import org.openl.syntax.SyntaxErrorException;

/**
 * Compiles a workbook the way the rules engine loads it; EvalXlsTask loads this class by name
 * through its own classpath.
 */
public class OpenRulesLCompiler
{
	public static final String XLS_LANGUAGE = "com.renvarix.lang.xls";

	/**
	 * Compiles the workbook at source (a URL or a path) with the language languageId.
	 * Compile errors are thrown as SyntaxErrorException; a workbook that cannot be loaded or set
	 * up, or an unknown language, as OpenConfigurationException.
	 * 
	 * @param source URL or path of the workbook
	 * @param languageId only com.renvarix.lang.xls is known
	 * @param baseDir directory a relative source path is taken from; null for the working
	 *            directory
	 */
	public void compile(String source, String languageId, String baseDir)
	{
		if (!XLS_LANGUAGE.equals(languageId))
			throw new OpenConfigurationException("Unknown language " + languageId, null);
		if (baseDir != null && source.indexOf(':') < 2 && !new File(source).isAbsolute())
			source = new File(baseDir, source).getPath();
		// The engine and its libraries may look classes up through the context class loader,
		// which under Ant is not the loader of this class.
		Thread thread = Thread.currentThread();
		ClassLoader old = thread.getContextClassLoader();
		thread.setContextClassLoader(getClass().getClassLoader());
		try
		{
			new OpenRulesEngine(source);
		}
		catch (RuntimeException e)
		{
			for (Throwable t = e; t != null; t = t.getCause())
			{
				if (t.getClass() == SyntaxErrorException.class)
					throw (SyntaxErrorException) t;
				if (t.getClass() == OpenConfigurationException.class)
					throw (OpenConfigurationException) t;
			}
			throw new OpenConfigurationException("Cannot compile " + source + ": " + e, e);
		}
		finally
		{
			thread.setContextClassLoader(old);
		}
	}
}
