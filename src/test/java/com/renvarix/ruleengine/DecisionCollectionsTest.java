/*
 * Tests that run Decision objects from the example workbooks for imported decisions, iteration,
 * sorting, and arrays and maps. Each test first checks that the workbook passes its own
 * "testCases". It then builds a fresh Decision through DecisionModel.createDecision, binds a
 * business object made by one of the workbook's methods, and reads the results back through the
 * shared glossary.
 */
package com.renvarix.ruleengine;

import static org.junit.Assert.*;

import com.renvarix.types.Oper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.openl.types.impl.DynamicObject;

public class DecisionCollectionsTest {

	/**
	 * Workbook paths are relative to the working directory, so the tests expect to run from the
	 * project root.
	 */
	static final String MAIN = "examples/import/DecisionMain.xlsx", ITERATE = "examples/iterate/DecisionIterate.xlsx",
			SORT = "examples/sort/DecisionSort.xlsx", ARRAYS = "examples/arrays/DecisionArrays.xlsx";

	@Test
	public void importedDecisions() {
		Decision main = new Decision("DecisionMain", MAIN);
		assertTrue(main.test("testCases"));
		// The lookup is by "Discount", not by decision name, yet it returns the decision named
		// DecisionDiscount; "Category" finds no imported decision and gives null.
		Decision sub = main.getImportedDecisionFor("Discount");
		assertEquals("DecisionDiscount", sub.getName());
		assertSame(main.getGlossary(), sub.getGlossary());
		assertNull(main.getImportedDecisionFor("Category"));
		// A value put on the main decision is read back through the sub-decision, because both use
		// the same glossary object asserted above.
		main.put("Note", "x");
		assertEquals("x", sub.get("Note"));

		Decision other = new DecisionModel(MAIN).createDecision("DecisionMain");
		// The decision is imported again under the alias "Discount Again", so it is stored under
		// that alias and the import count becomes 2.
		Decision again = other.importDecision("examples/import/DecisionDiscount.xlsx", "DecisionDiscount", "Discount Again");
		assertSame(again, other.get("Discount Again"));
		assertSame(other.getGlossary(), again.getGlossary());
		assertEquals(2, other.getImportedDecisions().size());
		other.useBusinessObject("Customer", ((Object[]) other.execute("getcustomers"))[2]);
		other.setString("Category", "Senior");
		// Running only the imported decision still sets Discount where the importing decision
		// reads it, which gives 30 for the third customer as a Senior.
		again.execute();
		assertEquals(30, other.getReal("Discount"), 0);
	}

	@Test
	public void iteration() {
		assertTrue(new Decision("DecisionIterate", ITERATE).test("testCases"));
		Decision d = new DecisionModel(ITERATE).createDecision("DecisionIterate");
		Object[] items = (Object[]) d.execute("getitems");
		DynamicObject cart = (DynamicObject) d.execute("cart", new Object[] { items, 60.0 });
		d.useBusinessObject("Cart", cart);
		// The run with a break stops once Stop is true, after two items have been counted.
		d.iterate("Items", "ProcessItem");
		d.iterateWithBreak("Items", "CountItem", "Stop");
		assertEquals(2, d.getInt("Counted"));
		assertTrue(d.getBool("Stop"));
		assertFalse(d.getBool("Initialize Items"));
		d.iterate("Items", "Item", "AddQuantity");
		assertEquals(7, d.getInt("Total Quantity"));
		// The items field is replaced by an ArrayList, so the iteration calls below also walk a
		// List, not only an array.
		cart.setFieldValue("items", new ArrayList<Object>(Arrays.asList(items)));
		// With a null element name and the break on Stop, only the first item is processed, which
		// gives a Cart Total of 20; the plain iteration that follows covers all three items and
		// gives 90.
		d.iterateWithBreak("Items", null, "ProcessItem", "Stop");
		assertEquals(20, d.getReal("Cart Total"), 0);
		d.iterate("Items", "ProcessItem");
		assertEquals(90, d.getReal("Cart Total"), 0);
		assertEquals(3, d.getInt("Item Count"));
		// With an empty items array, neither iteration changes anything: Initialize Items stays
		// true as set, and Item Count stays 3.
		cart.setFieldValue("items", new Object[0]);
		d.setBool("Initialize Items", true);
		d.iterate("Items", "ProcessItem");
		d.iterate("Items", "Item", "ProcessItem");
		assertTrue(d.getBool("Initialize Items"));
		assertEquals(3, d.getInt("Item Count"));
	}

	@Test
	public void sorting() {
		assertTrue(new Decision("DecisionSort", SORT).test("testCases"));
		Decision d = new DecisionModel(SORT).createDecision("DecisionSort");
		// The offers array itself is sorted in place: D(10) and B(20) come first, then the two
		// priced at 30, where C (rating 5) goes before A (rating 3).
		Offer[] offers = { new Offer("A", 30, 3), new Offer("B", 20, 4), new Offer("C", 30, 5), new Offer("D", 10, 1) };
		DynamicObject shop = (DynamicObject) d.execute("shop", new Object[] { offers });
		d.useBusinessObject("Shop", shop);
		d.sort("Offers");
		assertEquals("[D, B, C, A]", Arrays.toString(offers));
		List<Offer> list = new ArrayList<Offer>(Arrays.asList(new Offer("E", 5, 1), new Offer("F", 5, 2)));
		shop.setFieldValue("offers", list);
		// With CompareOffers, F and E have the same price 5, and F (rating 2) is put before E
		// (rating 1); the list is sorted in place.
		d.sort("Offers", "CompareOffers");
		assertEquals("[F, E]", list.toString());
		// AppendName is run in list order, so Order becomes "FE".
		d.iterate("Offers", "AppendName");
		assertEquals("FE", d.getString("Order"));
	}

	@Test
	public void arraysAndMaps() {
		assertTrue(new Decision("DecisionArrays", ARRAYS).test("testCases"));
		Decision d = new DecisionModel(ARRAYS).createDecision("DecisionArrays");
		d.useBusinessObject("Basket", ((Object[]) d.execute("getbaskets"))[0]);
		GlossaryArrayHandler h = d.getGlossary().getArrayHandler();
		assertArrayEquals(new int[] { 1, 2, 3 }, d.getIntArray("Numbers"));
		assertArrayEquals(new long[] { 4, 5 }, d.getLongArray("Ids"));
		assertArrayEquals(new double[] { 1.5, 5.5 }, d.getDoubleArray("Weights"), 0);
		assertEquals(new BigDecimal("20"), d.getBigDecimalArray("Amounts")[1]);
		assertArrayEquals(new String[] { "red", "blue" }, d.getStringArray("Tags"));
		// The handler parses a comma-separated text into an int array.
		assertArrayEquals(new int[] { 4, 5 }, h.getIntArray("4, 5"));
		// "$Numbers" names the variable itself, so "=" compares the array with itself.
		assertTrue(d.compare("Numbers", new Oper("Include"), new String[] { "1", "3" }) && d.compare("Numbers", new Oper("="), "$Numbers"));
		assertTrue(d.evaluateIntArray("Numbers", ">", "0") && d.evaluateLongArray("Ids", "Contains", "5"));
		// "Is One Of" holds only when every element is in the list: {1,2,3} lies within 1,2,3,9
		// but not within 1,2.
		assertTrue(d.evaluateIntArray("Numbers", "Is One Of", "1, 2, 3, 9") && !d.evaluateIntArray("Numbers", "Is One Of", "1, 2"));
		assertTrue(d.evaluateDoubleArray("Weights", "Average", "3.5") && d.evaluateBigDecimalArray("Amounts", "Sum", "30.5"));
		// Both are false: 3 is present, so "Exclude 3" fails, and "<3" fails because the element 3
		// is not less than 3.
		assertFalse(d.evaluateIntArray("Numbers", "Exclude", "3") || d.evaluateIntArray("Numbers", "<", "3"));
		// Max of {1,2,3} is 3; the call returns true when the feature was assigned.
		assertTrue(d.assignArrayFeature("Count", "Max", "Numbers"));
		assertEquals(3, d.getInt("Count"));
		// Average of {1.5, 5.5} is 3.5.
		assertTrue(d.assignArrayFeature("Heaviest", "Average", "Weights"));
		assertEquals(3.5, d.getReal("Heaviest"), 0);
		d.assignLongArrayFeature("Count", "Size", "Ids");
		assertEquals(2, d.getInt("Count"));
		d.assignBigDecimalArrayFeature("Total", "Sum", "Amounts");
		assertEquals(new BigDecimal("30.5"), d.getBigDecimal("Total"));
		// For the string array Tags, the call returns false instead of throwing.
		assertFalse(d.assignArrayFeature("Count", "Size", "Tags"));
		// the average of an int array is a double
		assertEquals(2.5, CollectionHandler.feature(new int[] { 4, 1, 2, 3 }, "Average"));
		// A null collection has size 0, the min of an empty array is null, and an unknown feature
		// name throws with that name in the message.
		assertEquals(0, CollectionHandler.feature(null, "size"));
		assertNull(CollectionHandler.feature(new int[0], "min"));
		try {
			CollectionHandler.feature(new int[0], "median");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("median"));
		}
		d.assignMap("Attributes", "size", "L");
		assertTrue(d.evaluateMap("Attributes", "size", "L"));
		((Map<String, Object>) d.getObject("Attributes")).put("count", 1);
		d.assignMap("Attributes", "count", "2");
		assertTrue(d.evaluateMap("Attributes", "count", "2.0") && !d.evaluateMap("Attributes", "size", "M"));
	}
}
