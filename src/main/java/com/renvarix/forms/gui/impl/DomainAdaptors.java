package com.renvarix.forms.gui.impl;

import com.renvarix.forms.gui.IDomainAdaptor;

/**
 * Makes domain adaptors for select boxes.
 */
public class DomainAdaptors {

	/** Each string is both the value and the display text. */
	public static IDomainAdaptor fromArray(String[] values) {
		// Trims into a new array, so the caller's array is left as given; a null entry throws
		// NullPointerException.
		String[] trimmed = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			trimmed[i] = values[i].trim();
		}
		// One array serves as both values and displays, so the two always match.
		return new ArrayDomain(trimmed, trimmed);
	}

	/** Each row is {value, display}; a row of one string shows its value. */
	public static IDomainAdaptor fromArray2(String[][] rows) {
		String[] values = new String[rows.length], displays = new String[rows.length];
		for (int i = 0; i < rows.length; i++) {
			values[i] = rows[i][0].trim();
			// Strings past the second are ignored; an empty row throws at rows[i][0].
			displays[i] = rows[i].length > 1 ? rows[i][1].trim() : values[i];
		}
		return new ArrayDomain(values, displays);
	}

	static class ArrayDomain implements IDomainAdaptor {
		String[] values, displays;

		ArrayDomain(String[] values, String[] displays) {
			this.values = values;
			this.displays = displays;
		}

		public int size() {
			return values.length;
		}

		public String getValue(int i) {
			return values[i];
		}

		public String getDisplay(int i) {
			return displays[i];
		}
	}
}
