/*
 * A compiled expression node: its static type and its value computed in a runtime environment.
 */
package org.openl.binding;

import org.openl.types.IOpenClass;
import org.openl.vm.IRuntimeEnv;

public interface IBoundNode {

	IBoundNode[] EMPTY = {};

	IOpenClass getType();

	Object evaluate(IRuntimeEnv env) throws OpenLRuntimeException;
}
