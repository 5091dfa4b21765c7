package org.openl.syntax.impl;

import org.openl.IOpenSourceCodeModule;

/**
 * The code of another module from a start position on; positions are shifted back for its uri.
 */
public class SubTextSourceCodeModule implements IOpenSourceCodeModule {

	private final IOpenSourceCodeModule base;

	private final int start;

	public SubTextSourceCodeModule(IOpenSourceCodeModule base, int start) {
		this.base = base;
		this.start = start;
	}

	public String getCode() {
		// A start beyond the base code length makes substring throw.
		return base.getCode().substring(start);
	}

	public String getUri(int textpos) {
		// Position 3 here with start 10 is reported as base position 13.
		return base.getUri(start + textpos);
	}
}
