package org.openl;

import org.openl.binding.IBindingContext;
import org.openl.binding.IBindingContextDelegator;
import org.openl.binding.impl.Compiler;
import org.openl.types.IOpenMethodHeader;
import org.openl.types.impl.CompositeMethod;

/**
 * Entry points of the compiler: method headers and method bodies from source.
 */
public class OpenlTool {

	/**
	 * Parses "RetType name(Type1 p1, Type2 p2)"; types are resolved through cxt. Errors throw
	 * SyntaxErrorException.
	 */
	public static IOpenMethodHeader getMethodHeader(IOpenSourceCodeModule src, OpenL openl, IBindingContextDelegator cxt) {
		// A new Compiler for each call, because it keeps token position and scopes as state.
		return new Compiler(src, cxt).header();
	}

	/**
	 * Compiles code for the header: an expression whose value is returned, or statements that return.
	 */
	public static CompositeMethod makeMethod(IOpenSourceCodeModule src, OpenL openl, IOpenMethodHeader header,
			IBindingContext cxt) {
		// Code that fails as a single expression is parsed again as a list of statements.
		return new Compiler(src, cxt).method(header);
	}
}
