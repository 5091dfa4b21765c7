package com.renvarix.ruleengine;

/**
 * Represents a mismatch - expected value does not match to an actual value
 *
 */
public class DecisionMismatch {
	DecisionTest test;
	String variable;
	Object actualValue;
	Object expectedValue;
	/**
	 * @return Returns the test.
	 */
	public DecisionTest getTest() {
		return test;
	}
	/**
	 * @param test The test to set.
	 */
	public void setTest(DecisionTest test) {
		this.test = test;
	}
	/**
	 * @return Returns the variable.
	 */
	public String getVariable() {
		return variable;
	}
	/**
	 * @param variable The variable to set.
	 */
	public void setVariable(String variable) {
		this.variable = variable;
	}
	/**
	 * @return Returns the actualValue.
	 */
	public Object getActualValue() {
		return actualValue;
	}
	/**
	 * @param actualValue The actualValue to set.
	 */
	public void setActualValue(Object actualValue) {
		this.actualValue = actualValue;
	}
	/**
	 * @return Returns the expectedValue.
	 */
	public Object getExpectedValue() {
		return expectedValue;
	}
	/**
	 * @param expectedValue The expectedValue to set.
	 */
	public void setExpectedValue(Object expectedValue) {
		this.expectedValue = expectedValue;
	}
	/**
	 * Constructs a mismatch instance
	 * @param test a decision test
	 * @param variable an expectation variable
	 * @param actualValue an actual result
	 * @param expectedValue an expected result
	 */
	public DecisionMismatch(DecisionTest test, String variable, Object actualValue, Object expectedValue) {
        this.test = test;
        this.variable = variable;
        this.actualValue = actualValue;
        this.expectedValue = expectedValue;
    }

	@Override
	public String toString() {
		// The test must be non-null here. Mismatches made by DecisionTest.addMismatch always carry
		// their test.
		return "DecisionMismatch: test=" + test.getId() + ", variable=" + variable + ", actualValue=" + actualValue + ", expectedValue=" + expectedValue;
	}
}
