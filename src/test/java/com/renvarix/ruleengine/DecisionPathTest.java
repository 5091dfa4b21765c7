package com.renvarix.ruleengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.tools.ToolProvider;

import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.LazyDynaBean;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openl.types.IOpenMethod;

/**
 * Decisions without a decision method (execution paths), the decision book, generated decision
 * objects and run reports, on examples/paths/DecisionLoan.xlsx and src/test/resources/paths.
 */
public class DecisionPathTest {

	static final String LOAN = "examples/paths/DecisionLoan.xlsx";
	static final String PATHS = "src/test/resources/paths/Paths.xlsx";
	static final String IMPORTS = "src/test/resources/paths/Imports.xlsx";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void goalWithoutDecisionMethod() {
		// Rate is a goal, not a decision method, so it runs through the path of tables that
		// produce it
		Decision byGoal = new Decision("Rate", LOAN);
		assertTrue(byGoal.test("testCases"));
		assertTrue(new Decision("DecisionLoan", LOAN).test("testCases"));
		// the tables are written in the reverse order in the workbook
		assertEquals(Arrays.asList("DefineRisk", "DefineEligible", "DefineRate"),
				byGoal.getExecutionPath("Rate").getExecutionPath());
		assertEquals(new HashSet<String>(Arrays.asList("Risk", "Eligible", "Rate")),
				new HashSet<String>(Arrays.asList(byGoal.getGoals())));
	}

	@Test
	public void decisionBook() throws Exception {
		// the book includes the main workbook by its name, so it is written next to a copy of it
		File dir = new File(tmp.getRoot(), "examples/paths");
		// templates sits at the same place relative to the copied workbook as in the project
		dir.mkdirs();
		new File(tmp.getRoot(), "templates").mkdir();
		Files.copy(new File(LOAN).toPath(), new File(dir, "DecisionLoan.xlsx").toPath());
		Files.copy(new File("templates/DecisionTemplates.xlsx").toPath(),
				new File(tmp.getRoot(), "templates/DecisionTemplates.xlsx").toPath());
		Decision d = new Decision("Rate", new File(dir, "DecisionLoan.xlsx").getPath());
		d.getExecutionPath("Rate");
		String one = new File(dir, "LoanRate.xlsx").getPath(), all = new File(dir, "LoanRates.xls").getPath();
		d.buildExecutionPath("LoanRate", one);
		// true builds one book for all goals, so LoanRates has Risk, Eligible and Rate
		d.buildExecutionPath("LoanRates", all, true);
		// the decision keeps its own goal's path
		assertTrue(d.test("testCases"));
		assertTrue(new Decision("LoanRate", one).test("testCases"));
		Decision rates = new Decision("LoanRates", all);
		assertTrue(rates.test("testCases"));
		assertEquals(new HashSet<String>(Arrays.asList("Risk", "Eligible", "Rate")),
				new HashSet<String>(Arrays.asList(rates.getGoals())));
		// the book's tables: a decision per goal and the goals
		HashSet<String> methods = new HashSet<String>();
		for (Iterator<IOpenMethod> it = rates.getEngine().getMethodIterator(); it.hasNext();)
			methods.add(it.next().getName());
		assertTrue(methods.toString(), methods.containsAll(Arrays.asList("LoanRates", "DecisionRisk",
				"DecisionEligible", "DecisionRate", "getGoalsForLoanRates")));
	}

	@Test
	public void decisionObjects() throws Exception {
		Decision d = new Decision("DecisionLoan", LOAN);
		File src = tmp.newFolder("genloan");
		// the output directory is passed with a trailing separator
		d.generateDecisionObjects("genloan", src.getPath() + File.separator);
		// compiled where the test classes are, so that the decision finds them by name
		String classes = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		String main = new File(Decision.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		// the system compiler returns 0 when it compiled without errors
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-d", classes,
				"-cp", main, new File(src, "Customer.java").getPath(), new File(src, "Loan.java").getPath()));
		HashMap<String, String> rich = new HashMap<String, String>();
		rich.put("age", "22");
		rich.put("income", "90000");
		d.addBusinessMap("genloan", "Customer", rich);
		// a null map creates a Loan with no attribute values for the decision to fill in
		d.addBusinessMap("genloan", "Loan", null);
		d.executeWithBusinessMaps();
		// a customer of age 22 with income 90000 gets rate 7.25
		assertEquals("7.25", ((DecisionObject) d.get("Loan")).getAttribute("rate"));
		Decision byGoal = new Decision("Rate", LOAN);
		// maps created for the generated classes; a customer of age 60 makes the risk Low
		for (BusinessMap map : byGoal.createBusinessMaps("genloan"))
			if (map.getBusinessConcept().equals("Customer"))
				map.setAttribute("age", "60");
		byGoal.executeWithBusinessMaps();
		assertEquals("Low", ((DecisionObject) byGoal.get("Loan")).getAttribute("risk"));
		DynaClass loan = d.getDynaClass("Loan");
		// the generated attributes get primitive types, not strings
		assertEquals(boolean.class, loan.getDynaProperty("eligible").getType());
		assertEquals(double.class, loan.getDynaProperty("rate").getType());
		// a long array attribute is set from its text
		new Decision("Visits", "src/test/resources/paths/Visits.xlsx").generateDecisionObject("Visit", "genloan",
				src.getPath() + File.separator);
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-d", classes,
				"-cp", main, new File(src, "Visit.java").getPath()));
		DecisionObject visit = (DecisionObject) Class.forName("genloan.Visit").getDeclaredConstructor().newInstance();
		visit.setAttribute("days", "4,5");
		assertEquals("4,5", visit.getAttribute("days"));
	}

	@Test
	public void runReport() throws Exception {
		File dir = tmp.newFolder("report");
		Decision d = new Decision("DecisionLoan", LOAN);
		d.put("Customer", ((Object[]) d.execute("getcustomers"))[1]);
		d.put("Loan", d.execute("getLoan"));
		// the report is opened and turned on before execute and closed before its files are read
		d.createRunReport(dir.getPath(), "DecisionLoan", "Rich");
		d.put("report", "On");
		d.execute();
		d.closeReport();
		// report file names carry a prefix, so they are found by a part of the name
		String index = read(dir, "Report0.");
		String risk = read(dir, ".DefineRisk.html"), rate = read(dir, ".DefineRate.html");
		assertTrue(index, index.contains(".DefineRisk.html\">DefineRisk</a>") && index.contains("Rich"));
		// the rule text "Age < 25" is escaped in the HTML
		assertTrue(risk, risk.contains("Age &lt; 25") && risk.contains("<td>Age</td><td>22</td>")
				&& risk.contains("<td>Risk</td><td>High</td>"));
		assertTrue(rate, rate.contains("<td>Rate</td><td>7.25</td>"));
	}

	/**
	 * The first file in dir whose name contains namePart; the listing order is not fixed, so
	 * namePart has to match a single file.
	 */
	static String read(File dir, String namePart) throws Exception {
		for (File f : dir.listFiles())
			if (f.getName().contains(namePart))
				return new String(Files.readAllBytes(f.toPath()), "UTF-8");
		throw new AssertionError(namePart + " not in " + Arrays.toString(dir.list()));
	}

	@Test
	public void pathRules() {
		Decision d = new Decision("Paths", PATHS);
		// a variable of an imported decision's goals is produced by that decision
		assertEquals(Arrays.asList("DecisionScore", "DefineB"), d.getExecutionPath("B").getExecutionPath());
		// and runs in that path, before the table that uses its goal
		LazyDynaBean c = new LazyDynaBean();
		c.set("a", "a1");
		// empty strings for the attributes the decision fills in
		c.set("score", "");
		c.set("b", "");
		Decision run = new Decision("B", PATHS);
		run.useBusinessObject("Case", c);
		run.execute();
		assertEquals("b1", run.getString("B"));
		// a cycle between two tables stops
		assertEquals(Arrays.asList("DefineY", "DefineX"), d.getExecutionPath("X").getExecutionPath());
		// R is produced by DefineR and DefineR2: the first found is used, with a warning
		assertEquals("DefineR", d.getExecutionPath("R").getExecutionPath().get(2));
		// the second producer of R gives one warning
		assertEquals(1, d.getExecutionPath().getNumberOfWarnings());
		// the table a sort action runs (RankCases produces Rank) runs through the sorting table
		assertEquals(Arrays.asList("SortCases"), d.getExecutionPath("Rank").getExecutionPath());
		// and again after another goal
		d.getExecutionPath("X");
		assertEquals(Arrays.asList("SortCases"), d.getExecutionPath("Rank").getExecutionPath());
		// it runs once when two of its tables are needed, and a rule with no table is skipped
		assertEquals(Arrays.asList("SortCases", "DefineOrder"), d.getExecutionPath("Order").getExecutionPath());
		// an assign table with an empty name in one rule produces the names of its other rules
		assertEquals(Arrays.asList("AssignLabel"), d.getExecutionPath("Label").getExecutionPath());
	}

	@Test
	public void importedGoalDecisions() {
		// Imports.xlsx imports Points and Bonus, run by their goals (Bonus needs Points), and between
		// them Gift, which has no goals method
		Decision main = new Decision("Bonus", IMPORTS);
		// spent 50 gives no bonus and spent 500 gives Gift
		Object[][] runs = { { 50, "None" }, { 500, "Gift" } };
		for (Object[] run : runs) {
			LazyDynaBean c = new LazyDynaBean();
			c.set("spent", run[0]);
			// points and bonus start empty and are filled by the imported decisions in turn
			c.set("points", 0);
			c.set("bonus", "");
			main.useBusinessObject("Customer", c);
			main.execute();
			assertEquals(run[1], main.getString("Bonus"));
		}
		// an imported decision reads arrays through the glossary it shares
		((LazyDynaBean) main.getBusinessObject("Customer")).set("visits", new int[] { 1, 4 });
		assertTrue(main.getImportedDecisionFor("Points").assignArrayFeature("Points", "Max", "Visits"));
		assertEquals(4, main.getInt("Points"));
	}
}
