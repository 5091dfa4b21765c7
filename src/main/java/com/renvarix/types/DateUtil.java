package com.renvarix.types;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as texts: written as MM/dd/yyyy, read in any of FORMATS.
 */
public class DateUtil {

	public static final String FORMAT = "MM/dd/yyyy";

	/**
	 * Tried in order; the whole text must match one of them.
	 */
	static final String[] FORMATS = { "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy HH:mm", "MM/dd/yyyy",
			"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "dd-MMM-yyyy",
			"EEE MMM dd HH:mm:ss zzz yyyy" };

	/**
	 * A date at midnight is written as a date only, any other with its time. Null gives null.
	 */
	public static String getStringFromDate(Date date) {
		if (date == null)
			return null;
		String time = new SimpleDateFormat("HH:mm:ss").format(date);
		return new SimpleDateFormat("00:00:00".equals(time) ? FORMAT : FORMAT + " HH:mm:ss").format(date);
	}

	/**
	 * Throws a RuntimeException for a text that is not a date.
	 */
	public static Date getDateFromString(String text) {
		if (text == null)
			return null;
		String s = text.trim();
		for (String format : FORMATS) {
			SimpleDateFormat f = new SimpleDateFormat(format, java.util.Locale.US);
			f.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date date = f.parse(s, pos);
			if (date != null && pos.getIndex() == s.length())
				return date;
		}
		throw new RuntimeException("Cannot convert '" + text + "' to a date; expected " + FORMAT);
	}

	public static Date parse(String text) {
		return getDateFromString(text);
	}
}
