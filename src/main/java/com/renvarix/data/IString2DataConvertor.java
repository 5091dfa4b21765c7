package com.renvarix.data;

/**
 * Converts cell or input text to a value of one Java type and back.
 */
public interface IString2DataConvertor {

	/**
	 * @param format a pattern (DecimalFormat, SimpleDateFormat) or null for the default
	 */
	Object parse(String data, String format);

	/**
	 * The convertors in String2DataConvertorFactory return null for null data.
	 */
	String format(Object data, String format);
}
