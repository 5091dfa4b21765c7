package com.renvarix.jdbc;

/**
 * A boolean flag stored as VARCHAR "Y" or "N".
 */
public enum BooleanYN {
	Y, N;

	public String getString() {
		// The constant name is the stored value, so renaming Y or N changes the data written.
		return name();
	}
}
