package org.openl.types.impl;

import org.openl.binding.IBoundNode;
import org.openl.binding.impl.Frame;
import org.openl.types.IOpenMethodHeader;
import org.openl.types.java.JavaOpenClass;
import org.openl.vm.IRuntimeEnv;

/**
 * A method compiled from source: its bound body runs in a new frame per call.
 */
public class CompositeMethod extends AMethod {

	private final IBoundNode body;

	private final int frameSize;

	public CompositeMethod(IOpenMethodHeader header, IBoundNode body, int frameSize) {
		super(header);
		this.body = body;
		this.frameSize = frameSize;
	}

	public IBoundNode getMethodBodyBoundNode() {
		return body;
	}

	/**
	 * Runs the body with target as the module instance; the result is converted to the return type
	 * (void gives null).
	 */
	public Object invoke(Object target, Object[] params, IRuntimeEnv env) {
		// A fresh frame per call, sized by frameSize, so calls never share locals.
		Frame frame = new Frame(target, params, frameSize);
		Object res = frame.result(body.evaluate(frame));
		// A null return type gives rc null, which convert passes through unchanged.
		Class rc = getType() == null ? null : getType().getInstanceClass();
		// e.g. an Integer 5 for a double return type becomes 5.0; a void method always yields
		// null.
		return rc == void.class ? null : JavaOpenClass.convert(res, rc);
	}
}
