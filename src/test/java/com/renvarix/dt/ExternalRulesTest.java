/*
 * Builds rule tables in Java through four addRuleTable forms: headers with Object rows, headers
 * with Objects rows, rows only, and column types with titles and String rows. It then loads the
 * workbook together with them and runs each table by name through its template.
 */
package com.renvarix.dt;

import static org.junit.Assert.assertEquals;

import com.renvarix.ruleengine.ExternalRules;
import com.renvarix.ruleengine.OpenRulesEngine;
import com.renvarix.table.external.Objects;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Rules given from Java in each form of ExternalRules.addRuleTable run through their
 * templates (Greeting and Pricing of Rules.xlsx).
 */
public class ExternalRulesTest {

	@Test
	public void externalRulesRunThroughTheirTemplates() {
		ExternalRules ext = new ExternalRules();
		// Three header entries, one of them null, line up with the three values in each row below.
		String[] hours = { "Hours", null, "Greeting" };
		ext.addRuleTable("hello", "Greeting", hours,
				new Object[][] { { 0, 12, "Morning" }, { "12", "24", "Later" } });
		ext.addRuleTable("hello2", "Greeting", hours, new Objects[] { new Objects(0, 18, "Day"),
				new Objects(null, null, "Night") });
		ext.addRuleTable("hello3", "Greeting", new Object[][] { { 5, 6, "Dawn" } });
		ext.addRuleTable("pricing", "Pricing", new String[] { "Test", "Set" },
				new String[] { "color", "price" },
				new String[][] { { "red", "cheap" }, { "", "dear" } });
		// The external tables go into the engine constructor, so they must all be added before
		// this line.
		OpenRulesEngine engine = new OpenRulesEngine("src/test/resources/dt/Rules.xlsx",
				getClass(), ext);

		assertEquals("Morning", engine.run("hello", 9));
		assertEquals("Later", engine.run("hello", 13));
		assertEquals("Day", engine.run("hello2", 9));
		assertEquals("Night", engine.run("hello2", 20));
		assertEquals("Dawn", engine.run("hello3", 5));
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("color", "blue");
		engine.run("pricing", m);
		assertEquals("dear", m.get("price"));
	}
}
