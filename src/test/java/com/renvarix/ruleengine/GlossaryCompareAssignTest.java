/*
 * Tests glossary compare and assign on a plain JavaBean whose properties are registered as
 * variables of the concept "My Bean" and bound as "MyBean". The helpers c and a wrap an operator
 * name in Oper. The tests cover text-to-type conversion, arithmetic assignments, array operators,
 * domains and error reporting, and "$", FEEL and long-name references to other variables.
 */
package com.renvarix.ruleengine;

import static org.junit.Assert.*;

import com.renvarix.types.DateUtil;
import com.renvarix.types.Oper;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

public class GlossaryCompareAssignTest {

	/**
	 * The fields are package-private so the tests can check them directly after assignments made
	 * through the setters.
	 */
	public static class Bean {
		int count = 5;
		long big = 7;
		double rate = 0.5;
		BigDecimal amount = new BigDecimal("10.25");
		String name = "John Smith";
		String other;
		boolean flag;
		Date date = DateUtil.parse("03/15/2024");
		String[] tags = { "a", "b" };
		Object[] items = { 1 };

		public int getCount() { return count; }
		public void setCount(int v) { count = v; }
		public long getBig() { return big; }
		public void setBig(long v) { big = v; }
		public double getRate() { return rate; }
		public void setRate(double v) { rate = v; }
		public BigDecimal getAmount() { return amount; }
		public void setAmount(BigDecimal v) { amount = v; }
		public String getName() { return name; }
		public void setName(String v) { name = v; }
		public String getOther() { return other; }
		public void setOther(String v) { other = v; }
		public boolean isFlag() { return flag; }
		public void setFlag(boolean v) { flag = v; }
		public Date getDate() { return date; }
		public void setDate(Date v) { date = v; }
		public String[] getTags() { return tags; }
		public void setTags(String[] v) { tags = v; }
		public Object[] getItems() { return items; }
		public void setItems(Object[] v) { items = v; }
	}

	Decision decision;
	Glossary glossary;
	Bean bean = new Bean();

	@Before
	public void setUp() {
		decision = new DecisionModel("examples/hello/DecisionHello.xlsx").createDecision("DecisionHello");
		glossary = decision.getGlossary();
		String[] names = { "Count", "Big", "Rate", "Amount", "Full Name", "Other", "Flag", "Date", "Tags", "Items" };
		String[] attributes = { "count", "big", "rate", "amount", "name", "other", "flag", "date", "tags", "items" };
		// Only Count gets the domain "0-100", which the domain test relies on.
		for (int i = 0; i < names.length; i++)
			glossary.put(names[i], "My Bean", attributes[i], i == 0 ? "0-100" : null);
		decision.useBusinessObject("MyBean", bean);
	}

	boolean c(String name, String op, String value) {
		return glossary.compare(name, new Oper(op), value);
	}

	void a(String name, String op, String value) {
		glossary.assign(name, new Oper(op), value);
	}

	@Test
	public void comparesAndAssignsWithConversions() {
		// "10.250" equals 10.25 even though the scale differs.
		assertTrue(c("Count", "Within", "1-5") && c("Big", "Is", "7") && c("Rate", ">", "0.25") && c("Amount", "=", "10.250"));
		// The unset boolean Flag matches "No", and the Date is compared with ISO text.
		assertTrue(c("Full Name", "Starts With", "John") && c("Flag", "Is", "No") && c("Date", "<", "2024-03-16"));
		// "Are" ignores order, so "b, a" matches {a, b}.
		assertTrue(c("Tags", "Include", "b") && c("Tags", "Are", "b, a") && !c("Tags", "Exclude", "a"));
		// The null Other matches an empty string, IRRELEVANT matches anything, and the
		// two-argument compare finds that "5.0" equals int 5.
		assertTrue(c("Other", "Is", "") && c("Count", "=", Glossary.IRRELEVANT) && glossary.compare("Count", "5.0"));
		// a variable with no value adds nothing to an object array
		a("Items", "Add", "$Other");
		assertArrayEquals(new Object[] { 1 }, bean.items);
		// Traced: Count 5+10=15, Big 7*3=21, Rate 0.5/4=0.125, Amount 10.25-0.25=10.00, Other "x"
		// then "xy", and Tags gets c appended.
		a("Count", "+=", "10");
		a("Big", "*=", "3");
		a("Rate", "/=", "4");
		a("Amount", "-=", "0.25");
		a("Other", "Is", "x");
		a("Other", "+=", "y");
		a("Flag", "=", "TRUE");
		a("Date", "Is", "2024-12-31");
		a("Tags", "Add", "c");
		assertEquals(15, bean.count);
		assertEquals(21, bean.big);
		assertEquals(0.125, bean.rate, 0);
		// compareTo is used because BigDecimal.equals also compares scale, and 10.00 would not
		// equal 10.
		assertEquals(0, new BigDecimal("10").compareTo(bean.amount));
		assertEquals("xy", bean.other);
		assertTrue(bean.flag);
		assertEquals("12/31/2024", DateUtil.getStringFromDate(bean.date));
		assertArrayEquals(new String[] { "a", "b", "c" }, bean.tags);
		// "Are" replaces the whole array instead of adding to it.
		a("Tags", "Are", "z");
		assertArrayEquals(new String[] { "z" }, bean.tags);
		// Integer division: 15/4 gives 3.
		a("Count", "/=", "4");
		assertEquals(3, bean.count);
		// Each expression starts with an optional operator; a bare value such as "4" means
		// equality.
		assertTrue(glossary.compareIntValueWithExpression(3, ">= 3") && glossary.compareDoubleValueWithExpression(2.5, "<3"));
		assertTrue(glossary.compareLongValueWithExpression(4, "4") && glossary.compareBigDecimalValueWithExpression(BigDecimal.ONE, "!= 2"));
	}

	@Test
	public void unknownVariablesAndDomains() {
		try {
			c("Nothing", "=", "1");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("Nothing"));
		}
		// Each case throws: "many" is not a number, ">" is not used to assign, and "-=" is refused
		// on a string array.
		String[][] wrong = { { "Big", "Is", "many" }, { "Count", ">", "3" }, { "Tags", "-=", "a" } };
		for (String[] w : wrong)
			try {
				a(w[0], w[1], w[2]);
				fail(String.join(" ", w));
			} catch (RuntimeException e) {
			}
		// Errors are cleared first, so the first error is the one from the out-of-domain 200,
		// which leaves Count at 5 and records a Validation error instead of throwing.
		decision.cleanErrors();
		a("Count", "Is", "200");
		assertEquals(5, bean.count);
		assertEquals("Validation", decision.getErrors().get(0).getType());
		// reading a variable without a value, or without a business object
		glossary.put("Loose", "Nobody", "x", null);
		String[][] unread = { { "Other", "Variable Other has no value" }, { "Loose", "No business object for variable Loose" } };
		for (String[] u : unread)
			try {
				decision.getInt(u[0]);
				fail(u[0]);
			} catch (RuntimeException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(u[1]));
			}
	}

	@Test
	public void dollarAndFeelValues() {
		bean.other = "John Smith";
		// "$Other" reads the variable, while plain "Other" is compared as literal text.
		assertTrue(c("Full Name", "Is", "$Other") && !c("Full Name", "Is", "Other"));
		a("Count", "Is", "$Big");
		assertEquals(7, bean.count);
		// With FEEL on, a bare or single-quoted name refers to the variable, and a double-quoted
		// string is a literal.
		decision.put("FEEL", "On");
		assertTrue(c("Full Name", "Is", "Other") && c("Full Name", "Is", "'Other'") && c("Full Name", "=", "\"John Smith\""));
		// Count is 7 here, after "Is $Big": Rate 0.5 lies in 0..7, and Count is one of 1 and Big
		// (7).
		assertTrue(c("Rate", "Within", "0 - Count") && c("Count", "Is One Of", "1, Big"));
		a("Rate", "Is", "Count");
		assertEquals(7.0, bean.rate, 0);
		// The backtick is set as the delimiter around a variable name.
		decision.put("LONG_NAME_INDICATOR", "`");
		assertTrue(c("Count", "=", "`Big`"));
	}
}
