package com.renvarix.java.ant;

import com.renvarix.ruleengine.OpenRulesEngine;

import java.lang.reflect.Method;

import org.apache.tools.ant.AntClassLoader;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;

/**
 * This implements Ant task for compiling an OpenRules Excel file.
 */
public class EvalXlsTask extends Task
{
	/**
	 * URL to the Excel file to be compiled.
	 */
	private String source;
	
	private Path classpath;

	/**
	 * Gets url to Excel source file.
	 * 
	 * @return url to source file
	 * @see #setSource(String)
	 */
	public String getSource()
	{
		return source;
	}

	/**
	 * Sets url to Excel source file.
	 * 
	 * @param sourceUrl url to source file to set.
	 * @see #getSource()
	 */
	public void setSource(String sourceUrl)
	{
		this.source = sourceUrl;
	}

	/**
	 * Uses to define CLASSPATH for current task.
	 * <p>
	 * Creates a new empty path bound to the current project and sets it as
	 * the classpath of this task. This is permitted only once; if the
	 * classpath is already set, a build error is thrown.
	 * 
	 * @return build reference to path which than user can append
	 * @see #getClasspath()
	 * @see #setClasspath(Path)
	 */
	public Path createClasspath()
	{
		if (getClasspath() != null)
		{
			throw new BuildException(Messages
					.getString("classpath_set_once"));
		}
		setClasspath(new Path(getProject()));
		return getClasspath();
	}

	/**
	 * Gets path to the java classes that are required for compiling java
	 * classes.
	 * 
	 * @return built path
	 * @see #setClasspath(Path)
	 */
	public Path getClasspath()
	{
		return classpath;
	}

	/**
	 * Sets path to the java classes, that are required for compiling java
	 * classes.
	 * <p>
	 * The path must be a valid Java classpath containing all required classes.
	 * 
	 * @param classpath build path.
	 * @see #getClasspath()
	 */
	public void setClasspath(Path classpath)
	{
		this.classpath = classpath;
	}

	/**
	 * Instructs current task what to compile.
	 */
	public void execute() throws BuildException
	{
		// The engine mode is read from a JVM-wide system property; a value already set by the
		// caller is kept, otherwise execute mode is set and stays set for the rest of the JVM.
		String mode = System.getProperty(OpenRulesEngine.OPENRULES_MODE);
		if (mode == null) {
			mode = OpenRulesEngine.OPENRULES_MODE_EXECUTE;
			System.setProperty(OpenRulesEngine.OPENRULES_MODE, mode);
		}
		try
		{
			compile();
		} 
		catch (BuildException be)
		{
			throw be;
		} 
		catch (Exception e)
		{
			throw new BuildException(e);
		}
	}

	/**
	 * Checks consistency of posted parameters.
	 */
	protected void validate()
	{
		if (getSource() == null)
		{
			throw new BuildException(Messages.getString("source_url_not_set"));
		}
		// An empty classpath is rejected as well as a missing one, because the compiler class can
		// only be loaded from it.
		if (classpath == null || classpath.size() == 0) {
			throw new BuildException(Messages.getString("class_path_not_set"));
		}
	}

	private static String LANG_ID = "com.renvarix.lang.xls";

	/**
	 * Matched by class name only, not by type, so the task needs no compile-time dependency on
	 * these classes; subclasses of them do not match.
	 */
	static private String[] builderExceptions = {
		"org.openl.OpenConfigurationException",
		"org.openl.syntax.SyntaxErrorException"
	};

	protected boolean isBuilderException(Throwable t)
	{
		String cn = t.getClass().getName();
		for(int i = 0; i < builderExceptions.length; i++)
			if (cn.equals(builderExceptions[i]))
				return true;
		return false;
	}
	
	protected void compile() throws Exception
	{
		validate();
		
		out(Messages.getString("compiling_source", getSource()));

		// The compiler is loaded through the task's own classpath and called by reflection, so it
		// need not be on Ant's classpath.
		AntClassLoader loader = new AntClassLoader(getProject(), getClasspath());
		Class compilerClass = loader.loadClass(
				"com.renvarix.java.OpenRulesLCompiler");
		
		Class[] paramTypes = new Class[] {String.class, String.class, String.class};
		Method compile = compilerClass.getMethod("compile", paramTypes);
		try {
			Object compiler = compilerClass.newInstance();
			// Arguments are source, language id and null for the third String parameter, matching
			// the signature looked up above.
			Object[] args = new Object[] {getSource(), LANG_ID, null};
			compile.invoke(compiler, args);			
		} catch (Throwable thrown) {
			// find the first throwable in the cause chain that has a message
			Throwable t;
			// Walks the cause chain until a throwable with a non-null message is found; this also
			// unwraps the InvocationTargetException from reflection. If none has a message, the
			// original throwable is used.
			for (t = thrown; t != null && t.getMessage() == null; t = t.getCause())
				;
			Throwable e = t == null ? thrown : t;
			// Syntax and configuration errors print only their message and fail with a short build
			// error instead of a full stack trace.
			if (isBuilderException(e))
			{
				out(e.getMessage());
				throw new BuildException(Messages.getString("syntax_errors"));
			}
			else
				throw new BuildException(e);
		}
		out(Messages.getString("finished", getSource()));
	}

	/**
	 * Outputs parameter.
	 * 
	 * @param text text to be outputted
	 */
	protected void out(String text)
	{
		handleOutput(text);
	}
}
