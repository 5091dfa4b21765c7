/*
 * Holds a language handle and binding context fixed at construction, plus a mutable current
 * header. makeMethod compiles source through OpenlTool against the given header or the current
 * one. setHeader must come first for the one-argument form, or a null header is passed on.
 */
package org.openl;

import org.openl.binding.IBindingContextDelegator;
import org.openl.types.IOpenMethodHeader;
import org.openl.types.impl.CompositeMethod;

/**
 * Compiles pieces of code against one binding context and a current header.
 */
public class OpenlToolAdaptor {

	private final OpenL openl;

	private final IBindingContextDelegator cxt;

	private IOpenMethodHeader header;

	public OpenlToolAdaptor(OpenL openl, IBindingContextDelegator cxt) {
		this.openl = openl;
		this.cxt = cxt;
	}

	public IOpenMethodHeader getHeader() {
		return header;
	}

	public void setHeader(IOpenMethodHeader header) {
		this.header = header;
	}

	public CompositeMethod makeMethod(IOpenSourceCodeModule src) {
		return makeMethod(src, header);
	}

	public CompositeMethod makeMethod(IOpenSourceCodeModule src, IOpenMethodHeader header) {
		return OpenlTool.makeMethod(src, openl, header, cxt);
	}
}
