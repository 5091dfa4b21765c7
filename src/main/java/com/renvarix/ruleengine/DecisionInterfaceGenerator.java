/*
 * Writes Java source for a bean class from a DynamicObject that a rule project returns: one field
 * with a getter and setter per attribute, plus string-based getAttribute and setAttribute,
 * toString, a static map of attribute types and factory methods. The public entry first runs the
 * project method "get" + className through a Decision to get a sample object, then hands it to the
 * overload that writes the file. The overload walks the object's field map four times and derives
 * each attribute's Java type from the IOpenClass field type. Array attributes instead take their
 * type from the runtime class of the sample value, through getArrayType.
 */
package com.renvarix.ruleengine;

import java.io.File;
import java.io.PrintStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.openl.types.IOpenClass;
import org.openl.types.impl.DynamicObject;
import org.openl.types.impl.DynamicObjectField;
import org.openl.util.Log;

/**
 * A class to generate Java class - an interface to a decision implementation
 */
public class DecisionInterfaceGenerator {
	/**
	 * Output folder; file names are built by plain concatenation, so it must end with a separator
	 * (e.g. "gen/" plus "Loan" gives "gen/Loan.java").
	 */
	String path;
	/**
	 * Constructs a generator for a given folder
	 * 
	 * @param path
	 *            the physical folder where a decision JavaBean will be
	 *            generated.
	 */
	public DecisionInterfaceGenerator(String path) {
		this.path = path;
	}

	/**
	 * Generates a JavaBean interface that will provide an access to public
	 * methods of the rule project via get/set methods. The JavaBean name is
	 * provided as a parameter and is used to construct the name of the
	 * method in that project to get an instance of the business class.
	 * Such a method follows naming conventions of get<ClassName> and returns
	 * a business object - e.g. getLoanRequest. The method is executed by the
	 * given decision.
	 * 
	 * @param decision
	 *            a reference to a decision implementation.
	 * @param className
	 *            the name of the generated JavaBean.
	 * @param packageName
	 *            the package for the generated JavaBean.
	 */
	public void generateJavaClass(Decision decision, String className,
			String packageName) {
		DynamicObject dynamicObject = null;
		try {
			// First tries the method with the decision passed as an argument; any exception makes
			// it retry the call with no arguments, and an exception from that retry propagates.
			dynamicObject = (DynamicObject) decision.execute("get" + className, decision);
		} catch (Exception e) {
			dynamicObject = (DynamicObject) decision.execute("get" + className);
		}
		// A null result is logged and turned into a RuntimeException, so the file is written only
		// for a real object.
		if (dynamicObject == null) {
			String msg = "Decision's generateJavaClass cannot find the xls-method <get" + className + ">";
			Log.error(msg);
			throw new RuntimeException(msg);
		}
		generateJavaClass(dynamicObject, className, packageName);
	}
	
	/**
	 * Writes the source of className into path, replacing any existing file, in the order field
	 * accessors, getAttribute, setAttribute, toString, factory, attribute map, getClassName and
	 * createBusinessMap.
	 */
	public void generateJavaClass(DynamicObject dynamicObject, String className, String packageName) {
		File dir = new File(path);
		// Missing folders are created before the stream is opened, since PrintStream does not
		// create parent directories.
		if (!dir.exists()) {
			Log.info("Create directory: " + path);
			dir.mkdirs();
		}
		String filename = path + className + ".java";
		Log.info("Generate " + filename + "...");
		PrintStream out = null;
		try {
			// Stream creation failures are rethrown unchecked with the file name; once opened, the
			// stream is closed only at the end of this method.
			out = new PrintStream(filename, "UTF-8");
		} catch (Exception e) {
			String msg = "Cannot create output file " + filename;
			Log.error(msg);
			throw new RuntimeException(msg);
		}
		out.println("package " + packageName + ";");
		out.println("//");
		out.println("// This is the generated interface for the decision object " + className);
		out.println("//");
		out.println("import com.renvarix.ruleengine.DecisionObject;");
		out.println("import com.renvarix.types.DateUtil;");
		out.println("import java.util.Date;");
		out.println("import java.util.HashMap;");
		out.println("import com.renvarix.ruleengine.BusinessMap;");
		out.println("import com.renvarix.ruleengine.BusinessMapImpl;");
		out.println("\npublic class " + className + " implements DecisionObject {");
		// The generated getAttribute joins array elements with this comma, and the generated
		// setAttribute splits on the same character.
		out.println("\n\tstatic final char div = ',';");

		IOpenClass openClass = dynamicObject.getType();
		HashMap fields = dynamicObject.getFields();
		// Each loop re-iterates the same unmodified HashMap, so all generated sections list the
		// attributes in one consistent order.
		Iterator it = fields.entrySet().iterator();
		int n = 0;
		while (it.hasNext()) {
			Map.Entry pair = (Map.Entry)it.next();
			String name = (String)pair.getKey();
			DynamicObjectField field = (DynamicObjectField)openClass.getField(name);
			// The declared type name is used as is, e.g. "int" or "java.util.Date", and is
			// replaced below when the current value is a supported array.
			String type = field.getType().getName();
			// A null or non-array value yields null here, so such attributes keep their declared
			// type.
			String arrayType = getArrayType(pair.getValue());
			if (arrayType != null) {
				type = arrayType;
			}
			
			out.println("\n\tprotected " + type + " " + name + ";");
			// An empty attribute name would make substring throw here.
			String capitalizedName = name.substring(0,1).toUpperCase() + name.substring(1);
			out.println("\tpublic " + type + " get" + capitalizedName + "() {");
			out.println("\t\treturn " + name + ";");
			out.println("\t}");
			out.println("\tpublic void set" + capitalizedName + "(" + type + " " + name + ") {");
			out.println("\t\tthis." + name + " = " + name + ";");
			out.println("\t}");
			n++;
		}

		out.println("\n\tpublic String getAttribute(String name) {");
		it = fields.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pair = (Map.Entry)it.next();
			String name = (String)pair.getKey();
			String capitalizedName = name.substring(0,1).toUpperCase() + name.substring(1);
			DynamicObjectField field = (DynamicObjectField)openClass.getField(name);
			out.println("\t\tif (\"" + name + "\".equals(name)) {");
			String arrayType = getArrayType(pair.getValue());
			if (arrayType != null) {
				out.println("\t\t\t" + arrayType + " array = get" + capitalizedName + "();");
				out.println("\t\t\tif (array == null) return null;");
				// A one-element array is returned without separators, e.g. {7} gives "7", while
				// {1,2} gives "1,2".
				out.println("\t\t\tif (array.length == 1) return \"\" + array[0];");
				out.println("\t\t\tStringBuffer buf = new StringBuffer();");
				out.println("\t\t\tfor (int i = 0; i < array.length; i++) {");
				out.println("\t\t\t\tif (i > 0) buf.append(div);");
				out.println("\t\t\t\tbuf.append(array[i]);");
				out.println("\t\t\t}");
				out.println("\t\t\treturn buf.toString();");
				out.println("\t\t}");
				continue;
			}
			String type = field.getType().getName();
			String returnValue;
			// Strings return unchanged, dates go through DateUtil, and any other type is converted
			// by string concatenation, so a null object becomes "null".
			if (type.equals("java.lang.String")) {
				returnValue = "get" + capitalizedName +"();";
			} else if (type.equals("java.util.Date")) {
				returnValue = "DateUtil.getStringFromDate(get" + capitalizedName +"());";
			} else {
				returnValue = "\"\" + get" + capitalizedName +"();";				
			}
			out.println("\t\t\treturn " + returnValue);
			out.println("\t\t}");
		}
		out.println("\t\tthrow new RuntimeException(\"DecisionObject.getAttribute(\" + name + \") failed - unknown attribute\");");
		out.println("\t}");

		out.println("\n\tpublic void setAttribute(String name, String value) {");
		it = fields.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pair = (Map.Entry)it.next();
			String name = (String)pair.getKey();
			String capitalizedName = name.substring(0,1).toUpperCase() + name.substring(1);
			DynamicObjectField field = (DynamicObjectField)openClass.getField(name);
			String type = field.getType().getName();
			out.println("\t\tif (\"" + name + "\".equals(name)) {");
			String arrayType = getArrayType(pair.getValue());
			// getArrayType yields only the six types tested below, so every array attribute gets a
			// setter call.
			if (arrayType != null) {
				// Splitting the incoming value reverses the joined form from getAttribute, e.g.
				// "1,2" gives {"1","2"} and then int[] {1,2}.
				out.println("\t\t\tString[] values = value.split(\",\");");
				if (arrayType.equals("String[]")) {
					out.println("\t\t\tset" + capitalizedName + "(values); return;");
				} else if (arrayType.equals("int[]")) {
					out.println("\t\t\tint[] numbers = new int[values.length];");
					out.println("\t\t\tfor (int i = 0; i < numbers.length; i++)");
					out.println("\t\t\t\tnumbers[i] = Integer.parseInt(values[i]);");
					out.println("\t\t\tset" + capitalizedName + "(numbers); return;");
				} else if (arrayType.equals("long[]")) {
					out.println("\t\t\tlong[] numbers = new long[values.length];");
					out.println("\t\t\tfor (int i = 0; i < numbers.length; i++)");
					out.println("\t\t\t\tnumbers[i] = Long.parseLong(values[i]);");
					out.println("\t\t\tset" + capitalizedName + "(numbers); return;");
				} else if (arrayType.equals("double[]")) {
					out.println("\t\t\tdouble[] numbers = new double[values.length];");
					out.println("\t\t\tfor (int i = 0; i < numbers.length; i++)");
					out.println("\t\t\t\tnumbers[i] = Double.parseDouble(values[i]);");
					out.println("\t\t\tset" + capitalizedName + "(numbers); return;");
				} else if (arrayType.equals("boolean[]")) {
					out.println("\t\t\tboolean[] numbers = new boolean[values.length];");
					out.println("\t\t\tfor (int i = 0; i < numbers.length; i++)");
					out.println("\t\t\t\tnumbers[i] = Boolean.parseBoolean(values[i]);");
					out.println("\t\t\tset" + capitalizedName + "(numbers); return;");
				}  else if (arrayType.equals("Date[]")) {
					out.println("\t\t\tDate[] dates = new Date[values.length];");
					out.println("\t\t\tfor (int i = 0; i < dates.length; i++)");
					out.println("\t\t\t\tdates[i] = DateUtil.getDateFromString(values[i]);");
					out.println("\t\t\tset" + capitalizedName + "(dates); return;");
				}
				out.println("\t\t}");
				continue;
			}
			String setValue = null;
			// Primitive names map to their parse methods, Date to DateUtil, and any other type
			// passes the string as is, which compiles only for String-compatible fields.
			if (type.equals("int")) {
				setValue = "Integer.parseInt(value)";
			} else if (type.equals("long")) {
				setValue = "Long.parseLong(value)";
			} else if (type.equals("double")) {
				setValue = "Double.parseDouble(value)";
			} else if (type.equals("float")) {
				setValue = "Float.parseFloat(value)";
			} else if (type.equals("boolean")) {
				setValue = "Boolean.parseBoolean(value)";
			} else if (type.equals("java.util.Date")) {
				setValue = "DateUtil.getDateFromString(value)";
			} else {
				setValue = "value";
			}
			out.println("\t\t\tset" + capitalizedName + "(" + setValue + "); return;");
			out.println("\t\t}");
		}
		// A name matching no attribute falls through every if and reaches this throw.
		out.println("\t\tthrow new RuntimeException(\"DecisionObject.setAttribute(\"\t+ name + \",\" + value + \") failed - unknown attribute\");");
		out.println("\t}");
		
		out.println("\n\tpublic String toString() {");
		
		// The generated expression renders as e.g. Loan: amount=100 rate=5, one " name=value" pair
		// per field.
		out.println("\n\t\treturn \"" + className + ":\"");
		it = fields.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pair = (Map.Entry)it.next();
			String name = (String)pair.getKey();
			out.println("\t\t\t + \" " + name + "=\" + " + name);
		}
		out.println("\t\t;");
		out.println("\t}");

		out.println("\n\tstatic public DecisionObject createDecisionObject() {");
		out.println("\t\treturn new " + className + "();");
		out.println("\t}");

		// Maps each attribute name to the same type string used in its field declaration, filled
		// once in a static initializer.
		out.println("\n\tprivate static final HashMap<String, String> attributes;");
		out.println("\tstatic {");
		out.println("\t\tattributes = new HashMap<String, String>();");
		it = fields.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pair = (Map.Entry)it.next();
			String name = (String)pair.getKey();
			DynamicObjectField field = (DynamicObjectField)openClass.getField(name);
			String type = field.getType().getName();
			String arrayType = getArrayType(pair.getValue());
			if (arrayType != null) {
				type = arrayType;
			}
			out.println("\t\tattributes.put(\"" + name + "\",\"" + type + "\");");
		}
		out.println("\t}");
		out.println("\tpublic HashMap getAttributes() {");
		out.println("\t\treturn attributes;");
		out.println("\t}");

		out.println("\n\tstatic public String getClassName() {");
		out.println("\t\treturn \"" + className + "\";");
		out.println("\t}");

		out.println("\n\tstatic public BusinessMap createBusinessMap() {");
		out.println("\t\tString className = " + className + ".getClassName();");
		out.println("\t\tBusinessMap map = new BusinessMapImpl(className, new " + className + "());");
		out.println("\t\treturn map;");
		out.println("\t}");
		
		out.println("}");

		out.close();
		// n counts the attributes written in the first loop.
		Log.info("JavaBean " + filename + " with " + n + " attributes has been generated.");
	}
	/**
	 * Returns internal type for array attribute, or null if the object is not
	 * a supported array
	 */
	public static final String getArrayType(Object object) {
		// Only these six array classes are recognized; Date[] means java.util.Date, which the
		// generated file imports.
		if (object instanceof String[]) return "String[]";
		if (object instanceof int[]) return "int[]";
		if (object instanceof long[]) return "long[]";
		if (object instanceof double[]) return "double[]";
		if (object instanceof boolean[]) return "boolean[]";
		if (object instanceof Date[]) return "Date[]";
		return null;
	}
	public static void main(String[] args) {
	}
}
