package org.openl.syntax.impl;

import org.openl.IOpenSourceCodeModule;

/**
 * Source code held in a string; positions are reported as uri#position when a position is given.
 */
public class StringSourceCodeModule implements IOpenSourceCodeModule {

	private final String code;

	private final String uri;

	public StringSourceCodeModule(String code, String uri) {
		this.code = code;
		this.uri = uri;
	}

	public String getCode() {
		return code;
	}

	public String getUri(int textpos) {
		// Position 0 or below gives the bare uri: "a.xls" for 0, "a.xls#5" for 5.
		return textpos > 0 ? uri + "#" + textpos : uri;
	}
}
