package com.renvarix.types;

import com.renvarix.data.String2DataConvertorFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as texts: written as MM/dd/yyyy, read as a Date cell of a Data table is.
 */
public class DateUtil {

	public static final String FORMAT = "MM/dd/yyyy";

	/**
	 * A date at midnight is written as a date only, any other with its time. Null gives null.
	 */
	public static String getStringFromDate(Date date) {
		if (date == null) {
			return null;
		}
		// The time is formatted in the default time zone, the same zone the date is written in, so
		// midnight there gives a date alone.
		String time = new SimpleDateFormat("HH:mm:ss").format(date);
		// Any other time appends " HH:mm:ss", for example " 14:30:00".
		return new SimpleDateFormat("00:00:00".equals(time) ? FORMAT : FORMAT + " HH:mm:ss").format(date);
	}

	/**
	 * Throws a RuntimeException for a text that is not a date.
	 */
	public static Date getDateFromString(String text) {
		// Null gives null; only a non-null text can throw.
		if (text == null) {
			return null;
		}
		return (Date) String2DataConvertorFactory.getConvertor(Date.class).parse(text, null);
	}

	public static Date parse(String text) {
		return getDateFromString(text);
	}
}
