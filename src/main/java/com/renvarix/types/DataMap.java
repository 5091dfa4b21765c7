package com.renvarix.types;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.beanutils.PropertyUtils;
import org.openl.types.IOpenField;
import org.openl.types.impl.DynamicObject;

/**
 * A buffer for one value of a variable: get(bean, attribute) reads the attribute of a datatype
 * object, a DynaBean or a Java bean into it, and the typed getters convert it; the typed setters
 * fill it and set(bean, attribute) writes it, converted to the attribute's type. With an index the
 * attribute is an array or a List and the value is its element.
 */
public class DataMap {

	String name;
	Object value;

	/**
	 * Starts a new value for the variable name.
	 */
	public void init(String name) {
		this.name = name;
		// Clears the value so the previous variable's value does not carry over to the new one.
		value = null;
	}

	public Object get(Object bean, String attribute) {
		value = read(bean, attribute);
		return value;
	}

	public Object get(Object bean, String attribute, int index) {
		Object array = read(bean, attribute);
		// A List is indexed directly; anything else must be a Java array and is read reflectively.
		value = array instanceof List ? ((List<?>) array).get(index) : Array.get(array, index);
		return value;
	}

	public Object set(Object bean, String attribute) {
		// The buffered value is converted to the attribute's declared type for the write, but the
		// unconverted value is returned.
		write(bean, attribute, convert(value, type(bean, attribute)));
		return value;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Object set(Object bean, String attribute, int index) {
		Object array = read(bean, attribute);
		// List elements are stored unconverted, because a List has no element type at runtime.
		if (array instanceof List) {
			((List) array).set(index, value);
		} else {
			Array.set(array, index, convert(value, array.getClass().getComponentType()));
		}
		return value;
	}

	Object read(Object bean, String attribute) {
		check(bean, attribute);
		if (bean instanceof DynamicObject) {
			return ((DynamicObject) bean).getFieldValue(attribute);
		}
		if (bean instanceof DynaBean) {
			return ((DynaBean) bean).get(attribute);
		}
		try {
			return PropertyUtils.getProperty(bean, attribute);
		} catch (Exception e) {
			// Reflection failures become unchecked exceptions that name the variable.
			throw new RuntimeException("Cannot read " + attribute + " of " + bean + " for " + name, e);
		}
	}

	void write(Object bean, String attribute, Object v) {
		check(bean, attribute);
		if (bean instanceof DynamicObject) {
			((DynamicObject) bean).setFieldValue(attribute, v);
		} else if (bean instanceof DynaBean) {
			((DynaBean) bean).set(attribute, v);
		} else {
			try {
				PropertyUtils.setProperty(bean, attribute, v);
			} catch (Exception e) {
				throw new RuntimeException("Cannot set " + attribute + " of " + bean + " for " + name, e);
			}
		}
	}

	void check(Object bean, String attribute) {
		if (bean == null) {
			throw new RuntimeException("No business object for variable " + name + " (attribute " + attribute + ")");
		}
	}

	/**
	 * The declared type of the attribute, or null when unknown.
	 */
	public static Class<?> type(Object bean, String attribute) {
		try {
			if (bean instanceof DynamicObject) {
				IOpenField f = ((DynamicObject) bean).getType().getField(attribute);
				return f == null ? null : f.getType().getInstanceClass();
			}
			if (bean instanceof DynaBean) {
				DynaProperty p = ((DynaBean) bean).getDynaClass().getDynaProperty(attribute);
				return p == null ? null : p.getType();
			}
			return PropertyUtils.getPropertyType(bean, attribute);
		} catch (Exception e) {
			// Any lookup failure counts as an unknown type, and convert then passes the value
			// through unchanged.
			return null;
		}
	}

	/**
	 * Numbers to the number type, texts parsed to the type; other values as they are.
	 */
	static Object convert(Object v, Class<?> type) {
		// An unknown or Object type, or a value already of the type, passes through.
		if (v == null || type == null || type == Object.class || type.isInstance(v)) {
			return v;
		}
		if (v instanceof Number && type != String.class) {
			// Doubles go through BigDecimal.valueOf so the parsed text has no exponent. For
			// example, 1.0E7 becomes "10000000" and 0.1 stays "0.1".
			return Oper.parse(v instanceof Double ? BigDecimal.valueOf((Double) v).toPlainString() : v.toString(),
					type);
		}
		if (v instanceof String) {
			return Oper.parse((String) v, type);
		}
		if (type == String.class) {
			// Dates become text in DateUtil's format.
			return v instanceof Date ? DateUtil.getStringFromDate((Date) v) : v.toString();
		}
		// Every other combination returns the value unconverted.
		return v;
	}

	public Object getObjectValue() {
		return value;
	}

	public void setObjectValue(Object value) {
		this.value = value;
	}

	Object as(Class<?> type) {
		// The typed getters need a value; null throws an exception that names the variable.
		if (value == null) {
			throw new RuntimeException("Variable " + name + " has no value");
		}
		return convert(value, type);
	}

	public int getIntValue() {
		return (Integer) as(Integer.class);
	}

	public long getLongValue() {
		return (Long) as(Long.class);
	}

	public double getDoubleValue() {
		// Any Number is read directly, skipping text conversion.
		return value instanceof Number ? ((Number) value).doubleValue() : (Double) as(Double.class);
	}

	public BigDecimal getBigDecimalValue() {
		// Built from toString, so a Double keeps its short decimal form: 0.1 gives 0.1, not the
		// binary expansion that new BigDecimal(0.1) would give.
		return value instanceof Number ? new BigDecimal(value.toString()) : (BigDecimal) as(BigDecimal.class);
	}

	/**
	 * Null stays null; a date is written by DateUtil.
	 */
	public String getStringValue() {
		return value == null ? null : (String) convert(value, String.class);
	}

	public boolean isBooleanValue() {
		return (Boolean) as(Boolean.class);
	}

	/**
	 * Null stays null.
	 */
	public Date getDateValue() {
		return value == null ? null : (Date) as(Date.class);
	}

	/**
	 * Stored boxed; set(bean, attribute) converts it to the attribute's type on write.
	 */
	public void setIntValue(int value) {
		this.value = value;
	}

	public void setLongValue(long value) {
		this.value = value;
	}

	public void setDoubleValue(double value) {
		this.value = value;
	}

	public void setStringValue(String value) {
		this.value = value;
	}

	public void setBooleanValue(boolean value) {
		this.value = value;
	}

	public void setDateValue(Date value) {
		this.value = value;
	}
}
