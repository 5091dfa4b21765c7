/*
 * Tests on the hello example that run a decision from Java, run the DecisionTest command in the
 * same JVM and in a child JVM, and load the operators workbook with FEEL on. Printed output is
 * captured through the output helper and checked line by line.
 */
package com.renvarix.ruleengine;

import static org.junit.Assert.*;

import com.renvarix.types.DateUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class DecisionExamplesTest {

	static final String HELLO = "examples/hello/DecisionHello.xlsx";

	/**
	 * The lines the action prints.
	 */
	static String[] output(Runnable action) {
		// System.out is swapped for a buffer and restored in finally, so a failing action cannot
		// leave the output redirected; the text is trimmed and split on any line break (\R).
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString().trim().split("\\R");
	}

	@Test
	public void javaRunsTheDecision() {
		Decision decision = new Decision("DecisionHello", HELLO);
		Object[] customers = (Object[]) decision.execute("getcustomers");
		Object[] requests = (Object[]) decision.execute("getrequests");
		decision.put("Customer", customers[0]);
		decision.put("Request", requests[0]);
		// The run log is switched on before execute so that the decision steps are recorded.
		decision.saveRunLog(true);
		decision.execute();
		assertEquals("Good Morning", decision.getString("Greeting"));
		assertEquals("Mrs.", decision.getString("Salutation"));
		assertEquals(24, decision.getInt("Age"));
		assertTrue(decision.getBool("Adult"));
		assertEquals(7.5, decision.getReal("Discount"), 0);
		assertEquals("05/10/2015", DateUtil.getStringFromDate(decision.getDate("Customer Since")));
		assertTrue(decision.getRunLog().contains("Decision step: Define Salutation"));

		// A second decision built from a DecisionModel runs independently on the third customer
		// and request and gives different results.
		Decision other = new DecisionModel(HELLO).createDecision("DecisionHello");
		other.put("Customer", customers[2]);
		other.put("Request", requests[2]);
		other.execute();
		assertEquals("Good Evening", other.getString("Greeting"));
		assertEquals("Little", other.getString("Salutation"));
		assertFalse(other.getBool("Adult"));
	}

	@Test
	public void decisionTestCommand() throws Exception {
		String[] lines = output(() -> DecisionTest.main(new String[] { HELLO, "DecisionHello" }));
		assertTrue(Arrays.asList(lines).contains("All 3 tests succeeded!"));
		assertTrue(String.join("\n", lines).contains("RUN TEST: Test 2"));

		Decision decision = new Decision("DecisionHello", HELLO);
		// Requiring Discount 6 on the second test case makes exactly one of the three tests fail,
		// because the computed value is 5.0.
		decision.readTestCases("testCases").get(1).addExpectation("Discount", "6");
		lines = output(() -> assertFalse(decision.test(decision.getTests())));
		assertTrue(String.join("\n", lines).contains("MISMATCH: variable 'Discount' has value '5.0' while '6' was expected"));
		assertEquals("1 test(s) out of 3 failed!", lines[lines.length - 1]);
		assertEquals("Discount", decision.getMismatches()[0].getVariable());

		// DecisionTest is started in a child JVM with no arguments and stderr merged into stdout,
		// so the test can check its exit code 255 and the usage message.
		String java = System.getProperty("java.home") + "/bin/java";
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), DecisionTest.class.getName())
				.redirectErrorStream(true).start();
		String text = new String(p.getInputStream().readAllBytes());
		assertEquals(255, p.waitFor());
		assertTrue(text.contains("DecisionTest expects two parameters: fileName decisionName"));
	}

	@Test
	public void operatorsOnEachType() {
		Decision decision = new Decision("DecisionOperators", "examples/operators/DecisionOperators.xlsx");
		// FEEL is switched on before the test cases run.
		decision.put("FEEL", "On");
		assertTrue(decision.test("testCases"));
		assertEquals("Validation", decision.getErrors().get(0).getType());
	}
}
