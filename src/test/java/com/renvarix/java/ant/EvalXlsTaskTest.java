/*
 * Runs the Ant task that compiles a workbook in two ways. One is through the example build file,
 * with the workbook passed as the user property "workbook". The other is calling the task directly
 * with setProject and execute. A logger subclass copies every message at INFO level or above into
 * log, so tests can look for the Messages texts the task writes. build() returns the
 * BuildException instead of throwing it.
 */
package com.renvarix.java.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.types.Path;
import org.junit.Test;

/**
 * Runs the example build examples/ant/build.xml and the task through Ant's own API.
 */
public class EvalXlsTaskTest {

	/**
	 * One log per test instance, and JUnit creates a new instance for each test, so logs do not
	 * mix.
	 */
	StringBuilder log = new StringBuilder();

	Project project() {
		Project project = new Project();
		project.init();
		DefaultLogger logger = new DefaultLogger() {
			@Override
			protected void printMessage(String message, java.io.PrintStream stream, int priority) {
				log.append(message).append('\n');
			}
		};
		logger.setMessageOutputLevel(Project.MSG_INFO);
		project.addBuildListener(logger);
		return project;
	}

	/** Runs the example build on a workbook; returns the build failure or null. */
	BuildException build(String workbook) {
		Project project = project();
		// A user property takes precedence over properties the build file sets, so the build sees
		// this workbook.
		project.setUserProperty("workbook", workbook);
		ProjectHelper.configureProject(project, new File("examples/ant/build.xml"));
		try {
			// Runs the build file's default target, and a failure surfaces as the returned
			// BuildException.
			project.executeTarget(project.getDefaultTarget());
			return null;
		} catch (BuildException e) {
			return e;
		}
	}

	@Test
	public void compilesGoodWorkbook() {
		assertEquals(null, build("examples/ant/Hello.xlsx"));
		String file = new File("examples/ant/Hello.xlsx").getAbsolutePath();
		// The expected messages are formatted with the absolute workbook path, so the task must
		// log that form.
		assertTrue(log.toString(), log.indexOf(Messages.getString("compiling_source", file)) >= 0);
		assertTrue(log.toString(), log.indexOf(Messages.getString("finished", file)) >= 0);
	}

	@Test
	public void failsOnBrokenWorkbook() {
		BuildException e = build("examples/ant/Broken.xlsx");
		// The failure message must end with the syntax_errors text.
		assertTrue(String.valueOf(e), e != null && e.getMessage().endsWith(Messages.getString("syntax_errors")));
		// the compile error names the variable and the workbook
		assertTrue(log.toString(), log.indexOf("unknownVariable") >= 0 && log.indexOf("Broken.xlsx") >= 0);
		// The finished text, formatted with an empty file name, must not appear for a failed
		// build.
		assertTrue(log.indexOf(Messages.getString("finished", "")) < 0);
	}

	@Test
	public void needsSourceAndClasspath() {
		EvalXlsTask task = new EvalXlsTask();
		task.setProject(project());
		// The checks run in order: with nothing set, the source error comes first, and once the
		// source is set, the classpath error follows.
		assertFails(task, "source_url_not_set");
		task.setSource("examples/ant/Hello.xlsx");
		assertFails(task, "class_path_not_set");
		Path path = task.createClasspath();
		path.setPath(System.getProperty("java.class.path"));
		try {
			// A second createClasspath on the same task is rejected.
			task.createClasspath();
			fail();
		} catch (BuildException e) {
			assertEquals(Messages.getString("classpath_set_once"), e.getMessage());
		}
	}

	/**
	 * execute must throw, and its message must be exactly the text of the given key.
	 */
	static void assertFails(EvalXlsTask task, String key) {
		try {
			task.execute();
			fail();
		} catch (BuildException e) {
			assertEquals(Messages.getString(key), e.getMessage());
		}
	}
}
