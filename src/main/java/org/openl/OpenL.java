package org.openl;

/**
 * A language configuration, known by name.
 */
public class OpenL {

	private final String name;

	public OpenL(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
