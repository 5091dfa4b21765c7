package com.renvarix.ruleengine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Represents an example that consists of an id, decision objects, and expectations.
 *
 */
public class DecisionTest {
	String id;
	HashMap<String, Object> decisionObjects; //  businessConcept -> businessObject
	HashMap<String, String> expectations; //  expectationVariable -> expectedValue as String
	/**
	 * Grows with each addMismatch. getMismatches returns this list itself, so callers see and can
	 * change it.
	 */
	ArrayList<DecisionMismatch> mismatches;
	
	public DecisionTest(String id) {
		this.id = id;
		decisionObjects = new HashMap<String, Object>();
		expectations = new HashMap<String, String>();
		mismatches = new ArrayList<DecisionMismatch>();
	}
	/**
	 * Returns the identifier (a name) of this test
	 * @return a test's name
	 */
	public String getId() {
		return id;
	}
	/**
	 * Adds one more decision object for a given business concept
	 * @param businessConcept a name of a business concept
	 * @param object a decision object to put
	 */
	public void addDecisionObject(String businessConcept, Object object) {
		// A second object for the same concept replaces the first.
		decisionObjects.put(businessConcept, object);
	}
	/**
	 * Returns all decision objects of this test
	 * @return a HashMap of decisionObject by a businessConcept key
	 */
	public HashMap<String, Object> getDecisionObjects() {
		return decisionObjects;
	}
	/**
	 * Sets all decision objects of this test
	 * @param decisionObjects a HashMap of decisionObject by a businessConcept key
	 */
	public void setDecisionObjects(HashMap<String, Object> decisionObjects) {
		this.decisionObjects = decisionObjects;
	}
	/**
	 * Adds one more result expected during the decision execution
	 * @param variableName the expectation variable
	 * @param value the expected result
	 */
	public void addExpectation(String variableName, String value) {
		// A later expectation for the same variable replaces the earlier one.
		expectations.put(variableName, value);
	}
	/**
	 * Returns all expected results of this test organized as a HashMap by expectationVariable keys
	 * @return a HashMap of expected results by expectationVariable keys
	 */
	public HashMap<String, String> getExpectations() {
		return expectations;
	}
	/**
	 * Sets all expected results for this test organized as a HashMap by expectationVariable keys
	 * @param expectations a HashMap of expected results by expectationVariable keys
	 */
	public void setExpectations(HashMap<String, String> expectations) {
		this.expectations = expectations;
	}
	/**
	 * Adds one more mismatch in a DecisionTest instance
	 * @param variable an expectation variable
	 * @param actualValue an actual result
	 * @param expectedValue an expected result
	 * @return a DecisionMismatch object referencing to all arguments
	 */
	public DecisionMismatch addMismatch(String variable, Object actualValue, Object expectedValue) {
        // The mismatch keeps a reference to this test, so its toString reports this test's id.
        DecisionMismatch mismatch = new DecisionMismatch(this, variable, actualValue, expectedValue);
        mismatches.add(mismatch);
        return mismatch;
    }
	/**
	 * Returns all mismatches detected for this test
	 * @return a list of all mismatches
	 */
	public ArrayList<DecisionMismatch> getMismatches() {
		return mismatches;
	}
	
	/**
	 * Sets the name of this test
	 * @param id a name of the test
	 */
	public void setId(String id) {
		this.id = id;
	}
	
	public static void main(String[] args) {
		String fileName = "Unknown fileName";
		String decisionName = "Unknown decisionName";
		// Needs at least the file name and the decision name. Extra arguments are ignored, and
		// fewer exit with status -1.
		if (args.length > 1) {
			fileName = args[0];
			decisionName = args[1];
		} else {
			System.out.println("DecisionTest expects two parameters: fileName decisionName");
			System.exit(-1);
		}
		Decision decision = new Decision(decisionName, fileName);
		// Both settings are put before test runs the "testCases" table.
		decision.put("FEEL","On");
		decision.log("FEEL=On");
		decision.put("Report","On");
		decision.log("Report=On");
		decision.test("testCases");
	}
}
