/*
 * Reads, compares and extends array-valued properties that a Glossary resolves from a variable
 * name to a business object and attribute. A property is read or written through a DynamicObject's
 * field accessors or through bean reflection with PropertyUtils. compareArrays converts
 * rule-supplied strings to the property's element type and hands both arrays to an Oper, using the
 * getXArray readers for a second operand when a string is not a literal. addArray dispatches on
 * the property's runtime type to an arrayXToAdd helper, which builds a new appended or replacing
 * array, and then writes that array back to the object.
 */
package com.renvarix.ruleengine;

import com.renvarix.types.DateUtil;
import com.renvarix.types.Oper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.openl.types.impl.DynamicObject;
import org.openl.util.Log;

public class GlossaryArrayHandler {

	/**
	 * Resolves variable names to glossary elements and named objects for every method; assigned by
	 * the constructor.
	 */
	Glossary glossary;
	
	public GlossaryArrayHandler(Glossary glossary) {
		this.glossary = glossary;	
	}

	/**
	 * Looks up variableName with undefined values disallowed, then branches on the property's
	 * runtime array type. Each compareValues entry is parsed to that element type, and the first
	 * entry that fails to parse is read instead as a variable name whose whole array replaces the
	 * values parsed so far. For an int[] property, {"5","7"} gives {5,7}, while {"limits"} fails
	 * to parse and loads the int array named limits.
	 */
	public boolean compareArrays(String variableName, Oper op,  String[] compareValues) {
		boolean allowUndefinedValue = false;
		GlossaryElement ge = glossary.getProperty(variableName, allowUndefinedValue);
		Object object = ge.getBusinessObject();
		Object array = ge.getProperty();
		// A null property leaves nothing to compare, so the call fails rather than comparing
		// against an empty operand.
		if (array == null) {
			String err = "ERROR in Glossary: cannot find an array " + variableName
					+ " within object " + object.toString();
			Log.error(err);
			throw new RuntimeException(err);
		}
		if (array instanceof int[]) {
			int[] array1 =  (int[]) array;
			int[] array2 = new int[compareValues.length];
			for (int i = 0; i < compareValues.length; i++) {
				try {
					array2[i] = Integer.parseInt(compareValues[i]);
				} catch (Exception e) {
					// Values already parsed are discarded. getIntArray also accepts a
					// comma-separated literal such as "1, 2" when the string is not a glossary
					// variable.
					array2 = getIntArray(compareValues[i]);
					break;
				}
			}
			return op.compare(array1, array2);
		} else if (array instanceof long[]) {
			long[] array1 =  (long[]) array;
			long[] array2 = new long[compareValues.length];
			for (int i = 0; i < compareValues.length; i++) {
				try {
					array2[i] = Long.parseLong(compareValues[i]);
				} catch (Exception e) {
					// Unlike the int case, getLongArray has no literal fallback, so a string that
					// is neither a number nor a variable ends in its RuntimeException.
					array2 = getLongArray(compareValues[i]);
					break;
				}	
			}
			return op.compare(array1, array2);
		}
		else if (array instanceof double[]) {
			double[] array1 =  (double[]) array;
			double[] array2 = new double[compareValues.length];
			for (int i = 0; i < compareValues.length; i++) {
				try {
					array2[i] = Double.parseDouble(compareValues[i]);
				} catch (Exception e) {
					array2 = getDoubleArray(compareValues[i]);
					break;
				}	
			}
			return op.compare(array1, array2);
		} 
		else if (array instanceof BigDecimal[]) {
			BigDecimal[] array1 =  (BigDecimal[]) array;
			BigDecimal[] array2 = new BigDecimal[compareValues.length];
			for (int i = 0; i < compareValues.length; i++) {
				try {
					array2[i] = new BigDecimal(compareValues[i]);
				} catch (Exception e) {
					// Same fallback as above: the failing entry is read as the name of a variable
					// holding a BigDecimal array.
					array2 = getBigDecimalArray(compareValues[i]);
					break;
				}	
			}
			return op.compare(array1, array2);
		} else if (array instanceof Comparable[]) {
			Comparable[] array1 =  (Comparable[]) array;
			// No conversion is done here, so the Oper receives the String values as given,
			// whatever the property's element type is.
			Comparable[] array2 = compareValues;
			return op.compare(array1, array2);
		} else {
			String err = "ERROR: Uncomparable arrays " + variableName + " and "
						+ Arrays.toString(compareValues);
			Log.error(err);
			throw new RuntimeException(err);	
		}
		
	}

	
	
	/**
	 * Reads the named field directly from the given object rather than through the glossary. A
	 * missing field, a failed reflection call or a value that is not a Comparable[] all end in the
	 * same RuntimeException after the stack trace is printed, while a null field value is returned
	 * as null.
	 */
	public final Comparable[] getArray(Object object, String name) {
		try {
			Comparable[] array = null;
			if (object instanceof DynamicObject) {
				array =  (Comparable[]) ((DynamicObject) object).getFieldValue(name);
			} else {
				array = (Comparable[]) PropertyUtils.getProperty(object, name);
			}			
			return array;			
		} catch (Exception e) {			
			String err = "ERROR in Glossary: cannot find an array " + name
					+ " within object " + object.toString();
			Log.error(err);
			e.printStackTrace();
			throw new RuntimeException(err);
		}
		
	}

	/**
	 * Resolves the variable through the glossary and reads its attribute from the owning object.
	 * Unlike getArray it neither logs nor prints the cause, and a value of another array type
	 * fails the cast and is reported as not found.
	 */
	public String[] getStringArray(String variableName) {
		boolean allowUndefinedValue = false;
		// Anything thrown by the glossary lookup happens outside the try block, so it propagates
		// without being rewrapped.
		GlossaryElement ge = glossary.getProperty(variableName, allowUndefinedValue);
		Object object = ge.getBusinessObject();	
		try {
			String[] array = null;
			if (object instanceof DynamicObject) {
				array =  (String[]) ((DynamicObject) object).getFieldValue(ge.attribute);
			} else {
				array = (String[]) PropertyUtils.getProperty(object, ge.attribute);
			}			
			return array;			
		} catch (Exception e) {			
			String err = "ERROR in Glossary: cannot find a String array " + variableName
					+ " within object " + object.toString();
			throw new RuntimeException(err);
		}
	}
	
	/**
	 * Same lookup as getStringArray for a double[] attribute; compareArrays falls back to it when
	 * a compare value is not a number.
	 */
	public double[] getDoubleArray(String variableName) {
		boolean allowUndefinedValue = false;
		GlossaryElement ge = glossary.getProperty(variableName, allowUndefinedValue);
		Object object = ge.getBusinessObject();	
		try {
			double[] array = null;
			if (object instanceof DynamicObject) {
				array =  (double[]) ((DynamicObject) object).getFieldValue(ge.attribute);
			} else {
				array = (double[]) PropertyUtils.getProperty(object, ge.attribute);
			}			
			return array;			
		} catch (Exception e) {			
			String err = "ERROR in Glossary: cannot find a double array " + variableName
					+ " within object " + object.toString();
			throw new RuntimeException(err);
		}
	}

	public int[] getIntArray(String variableName) {
		boolean allowUndefinedValue = false;
		int[] array = null;
		// The outer try also catches the RuntimeException thrown by the inner one, so any failure
		// in lookup, reflection or cast switches to parsing variableName as literal ints.
		try {
			GlossaryElement ge = glossary.getProperty(variableName, allowUndefinedValue);
			Object object = ge.getBusinessObject();	
			try {
				if (object instanceof DynamicObject) {
					array =  (int[]) ((DynamicObject) object).getFieldValue(ge.attribute);
				} else {
					array = (int[]) PropertyUtils.getProperty(object, ge.attribute);
				}			
				return array;			
			} catch (Exception e) {			
				String err = "ERROR in Glossary: cannot find an int array " + variableName
						+ " within object " + object.toString();
				throw new RuntimeException(err);
			}
		} catch (Exception e) {
			// not a glossary variable: treat it as a comma-separated list of ints
			String[] strings = variableName.split(",");
			// Each piece is trimmed before parsing, so "3, 4,5" yields {3, 4, 5}. A non-numeric
			// piece throws NumberFormatException to the caller.
			array = new int[strings.length];
			for (int i = 0; i < strings.length; i++) {
				array[i] = Integer.parseInt(strings[i].trim());
			}
			return array;
		}
	}

	public long[] getLongArray(String variableName) {
		boolean allowUndefinedValue = false;
		GlossaryElement ge = glossary.getProperty(variableName, allowUndefinedValue);
		Object object = ge.getBusinessObject();	
		try {
			long[] array = null;
			if (object instanceof DynamicObject) {
				array =  (long[]) ((DynamicObject) object).getFieldValue(ge.attribute);
			} else {
				array = (long[]) PropertyUtils.getProperty(object, ge.attribute);
			}			
			return array;			
		} catch (Exception e) {			
			String err = "ERROR in Glossary: cannot find a long array " + variableName
					+ " within object " + object.toString();
			throw new RuntimeException(err);
		}
	}

	
	public BigDecimal[] getBigDecimalArray(String variableName) {
		boolean allowUndefinedValue = false;
		GlossaryElement ge = glossary.getProperty(variableName, allowUndefinedValue);
		Object object = ge.getBusinessObject();	
		try {
			BigDecimal[] array = null;
			if (object instanceof DynamicObject) {
				array =  (BigDecimal[]) ((DynamicObject) object).getFieldValue(ge.attribute);
			} else {
				array = (BigDecimal[]) PropertyUtils.getProperty(object, ge.attribute);
			}			
			return array;			
		} catch (Exception e) {			
			String err = "ERROR in Glossary: cannot find an BigDecimal array " + variableName
					+ " within object " + object.toString();
			throw new RuntimeException(err);
		}
	}

	
	
	/**
	 * Builds an int array from oldArray plus the added values, and returns oldArray itself when
	 * values is null or empty. A first value starting with "$" names a glossary object and is the
	 * only value used; otherwise every value is parsed as an int. Old {1,2} with values {"3","4"}
	 * gives {1,2,3,4}, or {3,4} when oper is "ARE".
	 */
	public final Object arrayIntToAdd(int[] oldArray, String[] values, String oper) {
		if (values == null || values.length == 0) {
			return oldArray;
		}	
		int[] addArray = null;
		String name = values[0];
		if (!name.startsWith("$")) {
			addArray = new int[values.length];
			for (int i = 0; i < values.length; i++) {
				addArray[i] = Integer.parseInt(values[i]);
			}
		} else {
			if (name.startsWith("$")) {
				name = name.substring(1);
			}
			Object value = glossary.getObjectByName(name);
			if (value instanceof int[]) {
				addArray = (int[]) value;
			} else {
				// A named object that is not an int[] is cast to String and parsed as one element,
				// so "9" becomes {9}.
				addArray = new int[] { Integer.parseInt((String) value) };
			}
		}

		// A null old array counts as empty, so the result holds only the added values.
		if (oldArray == null || "ARE".equals(oper)) {
			oldArray = new int[] {};
		}
		// Past the early return the result is a fresh array, and oldArray is only read.
		int[] newArray = new int[oldArray.length + addArray.length];
		int n = 0;
		for (int i = 0; i < oldArray.length; i++) {
			newArray[n++] = oldArray[i];
		}

		for (int i = 0; i < addArray.length; i++) {
			newArray[n++] = addArray[i];
		}

		return newArray;
	}
	
	
	/**
	 * Same steps as arrayIntToAdd, with long parsing.
	 */
	public final Object arrayLongToAdd(long[] oldArray, String[] values, String oper) {
		if (values == null || values.length == 0) {
			return oldArray;
		}	
		long[] addArray = null;
		String name = values[0];
		if (!name.startsWith("$")) {
			addArray = new long[values.length];
			for (int i = 0; i < values.length; i++) {
				addArray[i] = Long.parseLong(values[i]);
			}
		} else {
			if (name.startsWith("$")) {
				name = name.substring(1);
			}
			Object value = glossary.getObjectByName(name);
			if (value instanceof long[]) {
				addArray = (long[]) value;
			} else {
				addArray = new long[] { Long.parseLong((String) value) };
			}
		}

		if (oldArray == null || "ARE".equals(oper)) {
			oldArray = new long[] {};
		}
		long[] newArray = new long[oldArray.length + addArray.length];
		int n = 0;
		for (int i = 0; i < oldArray.length; i++) {
			newArray[n++] = oldArray[i];
		}

		for (int i = 0; i < addArray.length; i++) {
			newArray[n++] = addArray[i];
		}

		return newArray;
	}

	/**
	 * Same steps as arrayIntToAdd, parsing each value with Double.parseDouble.
	 */
	public final Object arrayDoubleToAdd(double[] oldArray, String[] values, String oper) {
		if (values == null || values.length == 0) {
			return oldArray;
		}	
		double[] addArray = null;
		String name = values[0];
		if (!name.startsWith("$")) {
			addArray = new double[values.length];
			for (int i = 0; i < values.length; i++) {
				addArray[i] = Double.parseDouble(values[i]);
			}
		} else {
			if (name.startsWith("$")) {
				name = name.substring(1);
			}
			Object value = glossary.getObjectByName(name);
			if (value instanceof double[]) {
				addArray = (double[]) value;
			} else {
				addArray = new double[] { Double.parseDouble((String) value) };
			}
		}

		if (oldArray == null || "ARE".equals(oper)) {
			oldArray = new double[] {};
		}
		double[] newArray = new double[oldArray.length + addArray.length];
		int n = 0;
		for (int i = 0; i < oldArray.length; i++) {
			newArray[n++] = oldArray[i];
		}

		for (int i = 0; i < addArray.length; i++) {
			newArray[n++] = addArray[i];
		}

		return newArray;
	}

	/**
	 * Follows the numeric helpers, except that literal values need no parsing and are copied as
	 * given. A named object that is not a String[] is cast to String and added as one element.
	 */
	public final Object arrayStringToAdd(String[] oldArray,  String[] values, String oper) {		
		if (values == null || values.length == 0) {
			return oldArray;
		}
		String[] addArray = null;
		String name = values[0];
		if (name.startsWith("$")) {
			if (name.startsWith("$")) {
				name = name.substring(1);
			}
			Object value = glossary.getObjectByName(name);
			if (value instanceof String[]) {
				addArray = (String[]) value;
			} else {
				addArray = new String[] { (String) value };
			}
		} else {
			addArray = values;
		}

		if (oldArray == null || "ARE".equals(oper)) {
			oldArray = new String[] {};
		}
		String[] newArray = new String[oldArray.length + addArray.length];
		int n = 0;
		for (int i = 0; i < oldArray.length; i++) {
			newArray[n++] = oldArray[i];
		}

		for (int i = 0; i < addArray.length; i++) {
			newArray[n++] = addArray[i];
		}

		return newArray;
	}

	/**
	 * Literal values and a named object that is not a Date[] are converted with DateUtil.parse.
	 * The "$" is removed with substring(1) on the first value.
	 */
	public final Object arrayDateToAdd(Date[] oldArray, String[] values, String oper) {
		if (values == null || values.length == 0) {
			return oldArray;
		}
		Date[] addArray = null;
		if (!values[0].startsWith("$")) {
			addArray = new Date[values.length];
			for (int i = 0; i < values.length; i++) {
				addArray[i] = DateUtil.parse(values[i]);
			}
		} else {
			Object value = glossary.getObjectByName(values[0].substring(1));
			if ( value instanceof Date[]) {
				addArray = (Date[]) value;
			} else {
				addArray = new Date[] { DateUtil.parse((String) value) };
			}
		}

		if (oldArray == null || "ARE".equals(oper)) {
			oldArray = new Date[] {};
		}
		Date[] newArray = new Date[oldArray.length + addArray.length];
		int n = 0;
		for (int i = 0; i < oldArray.length; i++) {
			newArray[n++] = oldArray[i];
		}

		for (int i = 0; i < addArray.length; i++) {
			newArray[n++] = addArray[i];
		}

		return newArray;
	}

	/**
	 * Same steps for BigDecimal, building each element with the BigDecimal constructor, which
	 * throws NumberFormatException on text it cannot read.
	 */
	public final Object arrayBigDecimalToAdd(BigDecimal[] oldArray, String[] values, String oper) {
		if (values == null || values.length == 0) {
			return oldArray;
		}
		BigDecimal[] addArray = null;
		if (!values[0].startsWith("$")) {
			addArray = new BigDecimal[values.length];
			for (int i = 0; i < values.length; i++) {
				addArray[i] = new BigDecimal(values[i]);
			}
		} else {
			Object value = glossary.getObjectByName(values[0].substring(1));
			if ( value instanceof BigDecimal[]) {
				addArray = (BigDecimal[]) value;
			} else {
				addArray = new BigDecimal[] { new BigDecimal((String) value) };
			}
		}

		if (oldArray == null || "ARE".equals(oper)) {
			oldArray = new BigDecimal[] {};
		}
		BigDecimal[] newArray = new BigDecimal[oldArray.length + addArray.length];
		int n = 0;
		for (int i = 0; i < oldArray.length; i++) {
			newArray[n++] = oldArray[i];
		}

		for (int i = 0; i < addArray.length; i++) {
			newArray[n++] = addArray[i];
		}

		return newArray;
	}

	
	/**
	 * Takes a single name rather than a value list. The named glossary object is spread into the
	 * result if it is an Object[] and otherwise added as one element, so old {a} plus a named
	 * {b,c} gives {a,b,c}.
	 */
	public final Object arrayObjectToAdd(Object[] oldArray, String name, String oper) {		
		if (name == null) {
			return oldArray;
		}
		Object[] addArray = new Object[] {};
		if (name.startsWith("$")) {
			name = name.substring(1);
		}
		Object value = glossary.getObjectByName(name);
		if (value == null) {
			// A variable with no value leaves the old array as it is.
			return oldArray;
		} else if (value instanceof Object[]) {
			addArray = (Object[]) value;
		} else {
			addArray = new Object[] { value };
		}	
		if (oldArray == null || "ARE".equals(oper)) {
			oldArray = new Object[] {};
		}
		Object[] newArray = new Object[oldArray.length + addArray.length];
		int n = 0;
		for (int i = 0; i < oldArray.length; i++) {
			newArray[n++] = oldArray[i];
		}

		for (int i = 0; i < addArray.length; i++) {
			newArray[n++] = addArray[i];
		}

		return newArray;
	}
	
	
	
	/**
	 * Unlike the array helpers, this changes the given list in place and returns that same list.
	 * "ARE" clears it first, so the list then holds only the new value. The looked-up value is
	 * added without a null check.
	 */
	public final Object addObject(List list, String name, String oper) {
		if (name.startsWith("$")) {
			name = name.substring(1);
		}
		Object value = glossary.getObjectByName(name);
		if ("ARE".equals(oper)) {
			list.clear();
		}
		list.add(value);
		return list;
	}

	
	/**
	 * Applies an append or an "ARE" replace to the array held by ge and stores the result back on
	 * its business object. variableName appears only in the error message.
	 */
	public final void addArray(String variableName, GlossaryElement ge, String[] values, String oper) {
		Object object = ge.getBusinessObject();
		Object property = ge.getProperty();
		// A missing property becomes a new empty ArrayList stored on ge, so it takes the List
		// branch below.
		if (property == null) {
			property = new ArrayList();
			ge.setProperty(property);
		}
		Object array = null;
		try {
			// Order matters: String[], BigDecimal[] and Date[] are also Object[], so they must be
			// tested before the Object[] branch or they would reach the untyped helper.
			if (property instanceof String[]) {
				array = arrayStringToAdd((String[]) ge.getProperty(), values,
						oper);
			} else if (property instanceof int[]) {
				array = arrayIntToAdd((int[]) ge.getProperty(), values, oper);
			} else if (property instanceof long[]) {
				array = arrayLongToAdd((long[]) ge.getProperty(), values, oper);
			} else if (property instanceof double[]) {
				array = arrayDoubleToAdd((double[]) ge.getProperty(), values, oper);
			} else if (property instanceof BigDecimal[]) {
				array = arrayBigDecimalToAdd((BigDecimal[]) ge.getProperty(), values, oper);
			} else if (property instanceof Date[]) {
				array = arrayDateToAdd((Date[]) ge.getProperty(), values, oper);
			} else if (property instanceof Object[]) {
				// Object arrays and lists use only values[0], read as a glossary name.
				array = arrayObjectToAdd((Object[]) ge.getProperty(), values[0], oper);			
			} else if (property instanceof List) {
				addObject((List) ge.getProperty(), values[0], oper);			
				// The list was changed in place, so nothing is written back to the object.
				return;
			} else {				
				String err = "ERROR trying to Add/Assign values/object to array "
								+ variableName
								+ ": make sure the array is not null and values have the expected type";
				Log.error(err);
				throw new RuntimeException(err);
			}
			String attribute = ge.getAttribute();
			// The element's isDynamic flag chooses the write path here, whereas the reader methods
			// test whether the object is a DynamicObject.
			if (ge.isDynamic()) {
				((DynamicObject) object).setFieldValue(attribute, array);
			} else {
				PropertyUtils.setProperty(object, attribute, array);
			}
		} catch (Exception e) {
			String err = "ERROR in Glossary trying to assign an array to "
					+ ge.getAttribute();
			Log.error(err);
			throw new RuntimeException(err);
		}	
	}


}
