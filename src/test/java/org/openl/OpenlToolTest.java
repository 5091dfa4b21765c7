/*
 * Compiles short rule code against a module that holds a dynamic Customer datatype, the imported
 * nested Bean class and a module field rate, then invokes the resulting CompositeMethod. The tests
 * check results, side effects on arguments, operators, overload choice, arrays, conversion of
 * returned values and the error messages. setUp registers the types and sets the default header
 * f(Customer c, Bean b) before each test. run compiles code under the source name "cell:A1" and
 * invokes it on a new module instance, so each test's messages and calls share that name and
 * default header.
 */
package org.openl;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.openl.binding.OpenLRuntimeException;
import org.openl.binding.impl.module.ModuleBindingContext;
import org.openl.binding.impl.module.ModuleOpenClass;
import org.openl.syntax.SyntaxErrorException;
import org.openl.syntax.impl.StringSourceCodeModule;
import org.openl.syntax.impl.SubTextSourceCodeModule;
import org.openl.types.IOpenMethodHeader;
import org.openl.types.impl.ADynamicClass;
import org.openl.types.impl.CompositeMethod;
import org.openl.types.impl.DynamicObject;
import org.openl.types.impl.DynamicObjectField;
import org.openl.types.java.JavaOpenClass;
import org.openl.vm.IRuntimeEnv;

public class OpenlToolTest {

	/**
	 * size is reached through its getter and setter, label as a public field, and the two pick
	 * overloads show which method gets bound.
	 */
	public static class Bean {
		private int size;
		public String label = "L";

		public int getSize() {
			return size;
		}

		public void setSize(int size) {
			this.size = size;
		}

		public static String pick(double d) {
			return "double";
		}

		public static String pick(Object o) {
			return "Object";
		}
	}

	ModuleOpenClass module = new ModuleOpenClass("M");
	ModuleBindingContext cxt = new ModuleBindingContext(module);
	/**
	 * newInstance is overridden so that "new Customer()" in rule code yields a DynamicObject of
	 * this class.
	 */
	ADynamicClass customer = new ADynamicClass(null, "Customer", DynamicObject.class) {
		public Object newInstance(IRuntimeEnv env) {
			return new DynamicObject(this);
		}
	};
	OpenlToolAdaptor tool = new OpenlToolAdaptor(new OpenL(), cxt);
	DynamicObject ann;

	@Before
	public void setUp() {
		customer.addField(new DynamicObjectField("name", JavaOpenClass.STRING));
		customer.addField(new DynamicObjectField("age", JavaOpenClass.INT));
		customer.addField(new DynamicObjectField("balance", JavaOpenClass.getOpenClass(double.class)));
		module.addType("Customer", customer);
		// The binary name with '$' imports the nested class, so rule code can refer to it as Bean.
		module.addImport("org.openl.OpenlToolTest$Bean");
		module.addField(new DynamicObjectField("rate", JavaOpenClass.getOpenClass(double.class)));
		// ann gets a name and a balance only, and the test expects age to reach 1 after one
		// increment.
		ann = new DynamicObject(customer);
		ann.setFieldValue("name", "ann");
		ann.setFieldValue("balance", 10.0);
		tool.setHeader(header("Object f(Customer c, Bean b)"));
	}

	IOpenMethodHeader header(String text) {
		// The header is parsed in the module context, so Customer resolves to the dynamic class
		// registered in setUp.
		return OpenlTool.getMethodHeader(new StringSourceCodeModule(text, "h"), null, cxt);
	}

	Object run(String code, Object... args) {
		CompositeMethod m = tool.makeMethod(new StringSourceCodeModule(code, "cell:A1"));
		// With no arguments, ann and a new Bean are passed to match the default header; otherwise
		// the given arguments fill the current header.
		return m.invoke(module.newInstance(null), args.length == 0 ? new Object[] { ann, new Bean() } : args, null);
	}

	@Test
	public void compilesAndRunsRuleCode() {
		IOpenMethodHeader h = header("double total(Customer c, int n)");
		String body = "double sum = 0; // a local\n for (int i = 0; i < n; i++) {\n"
				+ "  if (i % 2 == 0) sum += c.balance; else sum -= 1;\n }\n"
				+ " c.name = c.name.toUpperCase() + \"!\"; c.age++;\n return Math.max(sum, 0.5);";
		CompositeMethod m = OpenlTool.makeMethod(new StringSourceCodeModule(body, "cell:B2"), null, h, cxt);
		// With n = 3, steps 0 and 2 add 10.0 and step 1 subtracts 1, so the sum is 19.0 and
		// Math.max keeps it.
		assertEquals(19.0, m.invoke(null, new Object[] { ann, 3 }, null));
		assertEquals("ANN!", ann.getFieldValue("name"));
		assertEquals(1, ann.getFieldValue("age"));
		// An expression with no return statement takes the type of the expression as the type of
		// its body.
		assertSame(JavaOpenClass.STRING, tool.makeMethod(new StringSourceCodeModule("c.name", "u"))
				.getMethodBodyBoundNode().getType());
		// module methods and fields, on the module instance
		module.addMethod(m);
		DynamicObject inst = (DynamicObject) module.newInstance(null);
		inst.setFieldValue("rate", 0.5);
		// total(ann, 1) returns the balance 10.0, and both rate and this.rate read the module
		// field 0.5, so 10.0 * 0.5 + 0.5 = 5.5.
		CompositeMethod m2 = tool.makeMethod(new StringSourceCodeModule("total(c, 1) * rate + this.rate", "u"));
		assertEquals(5.5, m2.invoke(inst, new Object[] { ann, null }, null));
		// a header after a keyword
		IOpenMethodHeader lh = OpenlTool.getMethodHeader(new SubTextSourceCodeModule(
				new StringSourceCodeModule("Layout String body(Customer c, int[] xs)", "u"), 7), null, cxt);
		assertEquals("body", lh.getName());
		assertSame(JavaOpenClass.STRING, lh.getType());
		assertSame(customer, lh.getSignature().getParameterTypes()[0]);
		assertEquals(int[].class, lh.getSignature().getParameterTypes()[1].getInstanceClass());
	}

	@Test
	public void operatorsAndConcatenation() {
		// Integer arithmetic with precedence: 4 / 2 % 3 is 2, so 1 + 6 - 2 = 5.
		assertEquals(5, run("1 + 2 * 3 - 4 / 2 % 3"));
		// Evaluation runs left to right, so 1 + 2 becomes 3 before it is joined to "a".
		assertEquals("3a", run("1 + 2 + \"a\""));
		assertEquals(3.5, run("7 / 2.0"));
		assertEquals(30L, run("10L * 3"));
		// The char is promoted to int, so 'a' + 1 = 98.
		assertEquals(98, run("'a' + 1"));
		// Short-circuit evaluation keeps 1 / 0 from running.
		assertEquals(true, run("true || 1 / 0 == 0"));
		assertEquals(2, run("!(1 < 2) ? 1 : 2"));
		assertEquals(true, run("\"ab\" == \"a\" + \"b\" && 2 == 2.0"));
		assertEquals(2, run("(int) 2.9"));
		assertEquals(true, run("new java.math.BigDecimal(\"1.5\") > new java.math.BigDecimal(\"1.25\")"));
	}

	@Test
	public void overloads() {
		assertEquals("c", run("String.valueOf('c')"));
		assertEquals(2, run("Math.abs(-2)"));
		assertEquals(2.5, run("Math.abs(-2.5)"));
		// The long overload is chosen, so the int widens and the result is 2L.
		assertEquals(2L, run("Math.max(1, 2L)"));
		assertEquals("a-2", run("String.format(\"%s-%d\", \"a\", 2)"));
		assertEquals("1x2.5", run("new StringBuilder().append(1).append('x').append(2.5).toString()"));
		// widening before boxing, subtyping before unboxing
		assertEquals("double", run("Bean.pick(1)"));
		// An Integer matches Object by subtyping before unboxing to double is considered.
		assertEquals("Object", run("Bean.pick(Integer.valueOf(1))"));
	}

	@Test
	public void fieldsOfDatatypesAndBeans() {
		assertEquals("ann10.0", run("c.name + c.balance"));
		// b.size goes through the setter and getter, label becomes "L6", and the result is 6 * 2 =
		// 12.
		assertEquals(12, run("b.size = 6; b.label = b.label + b.size; return b.size * 2;"));
		Bean b = new Bean();
		// The int property is assigned to a double field and widens to 2.0.
		run("b.size += 2; c.balance = b.size;", ann, b);
		assertEquals(2, b.getSize());
		assertEquals(2.0, ann.getFieldValue("balance"));
		assertEquals("L2", run("b.label + b.getSize()", ann, b));
	}

	@Test
	public void arraysAndNew() {
		// The array ends as [0, 5, 10], so length 3 plus 10 gives 13.
		assertEquals(13, run("int[] a = new int[3]; a[1] = 5; a[2] += a[1] * 2; return a.length + a[2];"));
		assertEquals("b", run("new String[] { \"a\", \"b\" }[1]"));
		assertEquals(4, run("int[][] m = {{1, 2}, {3, 4}}; return m[1][1];"));
		Object[] cs = (Object[]) run("Customer[] cs = new Customer[2]; cs[1] = new Customer(); cs[1].name = \"z\"; return cs;");
		// An array of the dynamic datatype is built as DynamicObject[].
		assertEquals(DynamicObject[].class, cs.getClass());
		assertEquals("z", ((DynamicObject) cs[1]).getFieldValue("name"));
		assertEquals(3, run("new java.util.ArrayList(java.util.Arrays.asList(new Object[] {1, 2, 3})).size()"));
	}

	@Test
	public void assignments() {
		// i++ yields 5 and sets i to 6, then ++i yields 7, so j = 12 and 12 * 10 + 7 = 127.
		assertEquals(127, run("int i = 5; int j = i++ + ++i; return j * 10 + i;"));
		assertEquals("ab1", run("String s = \"a\"; s += \"b\"; s += 1; return s;"));
		// k reaches 6 and breaks, k-- gives 5, and 5 + 2 = 7.
		assertEquals(7, run("int k = 0; while (true) { k += 2; if (k > 5) break; } k--; return k + 2;"));
	}

	@Test
	public void javaMethodsAndReturnedValues() {
		// public methods of a non-public superclass (bridges), and Object's methods on an interface
		assertEquals(3, run("StringBuilder sb = new StringBuilder(\"ab\"); sb.append(\"c\"); return sb.length();"));
		assertEquals('b', run("new StringBuilder(\"ab\").charAt(1)"));
		assertEquals("[x]", run("java.util.List l = new java.util.ArrayList(); l.add(\"x\"); return l.toString();"));
		// a returned value converts to the method's type as in an assignment
		tool.setHeader(header("double d(int i)"));
		assertEquals(2.0, run("i", 2));
		assertEquals(3.0, run("return i + 1;", 2));
		tool.setHeader(header("int size(String s)"));
		// A returned String cannot narrow to int, and the error is raised when the code is
		// compiled.
		assertError("return s;", "Cannot convert java.lang.String to int");
		tool.setHeader(header("String c(int s)"));
		assertError("s", "Cannot convert int to java.lang.String");
	}

	@Test
	public void errors() {
		// Each compile error message also carries the source name "cell:A1".
		assertError("1 +", "cell:A1");
		assertError("c.nam", "Field not found: nam");
		assertError("foo(1)", "Method not found: foo(int)");
		assertError("c.name.bar()", "Method not found: bar()");
		assertError("int x = \"s\";", "Cannot convert java.lang.String to int");
		assertError("y + 1", "Field not found: y");
		assertError("Math.PI = 3", "Field PI is read-only");
		try {
			// The new Customer has no name, so the null dereference surfaces as an
			// OpenLRuntimeException caused by NullPointerException.
			run("c.name.length()", new DynamicObject(customer), null);
			fail();
		} catch (OpenLRuntimeException e) {
			assertTrue(e.getCause() instanceof NullPointerException);
		}
		try {
			run("Integer.parseInt(\"x\")");
			fail();
		} catch (NumberFormatException e) {
			// user code exceptions pass as they are
		}
	}

	/**
	 * The code must fail with a SyntaxErrorException whose message contains both the expected text
	 * and the source name.
	 */
	void assertError(String code, String part) {
		try {
			run(code);
			fail(code);
		} catch (SyntaxErrorException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(part) && e.getMessage().contains("cell:A1"));
		}
	}
}
