package com.renvarix.types;

import static org.junit.Assert.*;

import com.renvarix.ruleengine.OpenRulesEngine;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.openl.types.impl.DynamicObject;

public class DataMapTest {

	public static class Bean {
		double rate;
		int[] counts = { 1, 2 };
		List<String> names = new ArrayList<String>(List.of("a", "b"));

		public double getRate() {
			return rate;
		}

		public void setRate(double rate) {
			this.rate = rate;
		}

		public int[] getCounts() {
			return counts;
		}

		public void setCounts(int[] counts) {
			this.counts = counts;
		}

		public List<String> getNames() {
			return names;
		}
	}

	@Test
	public void readsAndWritesDatatypeObjects() {
		OpenRulesEngine engine = new OpenRulesEngine("examples/hello/DecisionHello.xlsx");
		DynamicObject customer = (DynamicObject) ((Object[]) engine.run("getcustomers"))[0];
		DataMap map = new DataMap();
		map.init("Age");
		map.get(customer, "age");
		assertEquals(24, map.getIntValue());
		assertEquals(24.0, map.getDoubleValue(), 0);
		assertEquals("24", map.getStringValue());
		map.get(customer, "since");
		assertEquals("05/10/2015", map.getStringValue());
		map.setStringValue("31");
		map.set(customer, "age");
		assertEquals(31, customer.getFieldValue("age"));
		map.setDateValue(DateUtil.parse("01/02/2003"));
		map.set(customer, "since");
		assertEquals("01/02/2003", DateUtil.getStringFromDate((Date) customer.getFieldValue("since")));
		map.init("Name");
		assertNull(map.get(new DynamicObject(customer.getType()), "name"));
		try {
			map.getIntValue();
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("Name"));
		}
	}

	@Test
	public void readsAndWritesBeans() {
		Bean bean = new Bean();
		DataMap map = new DataMap();
		map.init("Rate");
		map.setIntValue(3);
		map.set(bean, "rate");
		assertEquals(3.0, bean.rate, 0);
		map.get(bean, "rate");
		assertEquals(new BigDecimal("3.0"), map.getBigDecimalValue());
		map.get(bean, "counts", 1);
		assertEquals(2L, map.getLongValue());
		map.setDoubleValue(7);
		map.set(bean, "counts", 0);
		assertEquals(7, bean.counts[0]);
		map.setStringValue("z");
		map.set(bean, "names", 1);
		assertEquals("z", bean.names.get(1));
		try {
			map.set(null, "rate");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("No business object"));
		}
	}
}
