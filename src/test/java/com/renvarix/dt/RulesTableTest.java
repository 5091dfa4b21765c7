/*
 * Loads the workbook once into a shared engine, which TemplateProxyTest uses too. Tests check
 * rules tables by running them and by looking up the compiled table. They cover direction, column
 * count, single-hit first match, empty condition cells, code in action cells and the invocation
 * strategy of the first and second tables.
 */
package com.renvarix.dt;

import static org.junit.Assert.assertEquals;

import com.renvarix.lang.xls.IXlsTableNames;
import com.renvarix.ruleengine.OpenRulesEngine;

import java.util.Iterator;

import org.junit.Test;
import org.openl.types.IOpenMethod;

/**
 * Rules tables written either way round, single-hit, and multi-hit proxies of the
 * DecisionTable1/DecisionTable2 templates (Rules.xlsx).
 */
public class RulesTableTest {

	/**
	 * Static, so the workbook is compiled once for every test here and in TemplateProxyTest.
	 */
	static final OpenRulesEngine engine = new OpenRulesEngine("src/test/resources/dt/Rules.xlsx");

	/**
	 * Searches the engine's methods linearly by name and casts the match to IDecisionTable. An
	 * unknown name fails the test, with the name as the message.
	 */
	static IDecisionTable table(OpenRulesEngine engine, String name) {
		for (Iterator<IOpenMethod> it = engine.getMethodIterator(); it.hasNext();) {
			IOpenMethod m = it.next();
			if (m.getName().equals(name))
				return (IDecisionTable) m;
		}
		throw new AssertionError(name);
	}

	@Test
	public void rulesTablesRunEitherWayRound() {
		assertEquals("Good Morning", engine.run("greet", 9));
		assertEquals(IXlsTableNames.DIRECTION_HORIZONTAL, table(engine, "greet").getDirection());
		assertEquals(IXlsTableNames.DIRECTION_VERTICAL, table(engine, "greet2").getDirection());
		// greet2 is laid out vertically and reports 3 columns.
		assertEquals(3, table(engine, "greet2").getColumns());
	}

	@Test
	public void singleHitTakesTheFirstRuleThatHolds() {
		// greet2's first two rules both hold at 9
		assertEquals("Good Morning", engine.run("greet2", 9));
		assertEquals("Good Day", engine.run("greet2", 15));
	}

	@Test
	public void emptyCellsAreNotCheckedAndCodeCellsRun() {
		// At 20 both tables reach their evening rule. greet2's action cell runs code that appends
		// the hour.
		assertEquals("Good Evening", engine.run("greet", 20));
		assertEquals("Good Evening at 20", engine.run("greet2", 20));
	}

	@Test
	public void conditionsFirstAgainstRuleByRule() {
		StringBuilder out = new StringBuilder();
		engine.run("first", out);
		// The two tables get the same kind of builder, yet first leaves "a" and second leaves
		// "ab", so they evaluate their rules differently.
		assertEquals("a", out.toString());
		out = new StringBuilder();
		engine.run("second", out);
		assertEquals("ab", out.toString());
		assertEquals(InvocationStrategy.MULTI_HIT, table(engine, "first").getInvocationStrategy());
		assertEquals(InvocationStrategy.SINGLE_HIT, table(engine, "greet").getInvocationStrategy());
	}
}
