/*
 * Runs the proxy table "prices", built on the Pricing template, through the shared engine of
 * RulesTableTest. It passes a map holding color and qty and reads back what the template's actions
 * write into that map. Other tests check horizontal proxies, how the proxy's title row picks
 * template rows and their sub-columns, and that a workbook naming an absent template fails to
 * load.
 */
package com.renvarix.dt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renvarix.ruleengine.OpenRulesEngine;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * A user's template (Pricing, with $COLUMN_TITLE, $COLUMN_NUMBER and $TABLE_TITLE) and
 * its proxy "Rules prices template Pricing" with a title row, a description row and rules.
 */
public class TemplateProxyTest {

	/**
	 * The map is both input and output: the table reads color and qty from it and writes price and
	 * other keys into it.
	 */
	static Map<String, Object> run(Object color, Object qty) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("color", color);
		m.put("qty", qty);
		RulesTableTest.engine.run("prices", m);
		return m;
	}

	@Test
	public void proxyRunsTheTemplateCodeWithItsValues() {
		Map<String, Object> m = run("red", 3);
		assertEquals("small red", m.get("price"));
		assertEquals("n", m.get("prices-4"));
		assertEquals("big red", run("red", 7).get("price"));
		// blue matches no color rule and falls to the catch-all "other".
		assertEquals("other", run("blue", 3).get("price"));
	}

	@Test
	public void proxyOfAHorizontalTemplateIsHorizontal() {
		assertEquals("Good Night", RulesTableTest.engine.run("late", 20));
		// No rule of late holds at 9, so the run returns null rather than throwing.
		assertNull(RulesTableTest.engine.run("late", 9));
		assertEquals("Good Night", RulesTableTest.engine.run("night", 20));
	}

	@Test
	public void titlesSelectTemplateRowsWithTheirSubColumns() {
		ProxyDecisionTable t = (ProxyDecisionTable) RulesTableTest.table(RulesTableTest.engine, "prices");
		assertEquals("Pricing", t.getTemplate().getName());
		assertEquals(2, t.getConditions().length);
		assertEquals(2, t.getActions().length);
		// Function row 2 is the second condition, labelled C2 with the description qty. Its param
		// values hold one array per rule.
		ProxyFunctionalRow between = (ProxyFunctionalRow) t.getFunctionRows()[2];
		assertEquals("C2", between.getLabel());
		assertEquals("qty", between.getDescription());
		// Rule 0 gives both bounds as the texts "1" and "5". Rule 2 left both cells empty, which
		// shows as nulls.
		assertArrayEquals(new Object[] { "1", "5" }, between.getParamValues()[0]);
		assertArrayEquals(new Object[] { null, null }, between.getParamValues()[2]);
		assertEquals("price", ((ProxyFunctionalRow) t.getActions()[0]).getDescription());
	}

	@Test
	public void missingTemplateFailsTheLoad() {
		try {
			new OpenRulesEngine("src/test/resources/dt/Missing.xlsx");
			fail();
		} catch (RuntimeException e) {
			// Walks the whole cause chain, because the template message may sit on any wrapped
			// exception.
			String msg = "";
			for (Throwable c = e; c != null; c = c.getCause())
				msg += c.getMessage();
			assertTrue(msg, msg.contains("Template NoSuch could not be found"));
		}
	}
}
