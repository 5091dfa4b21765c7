package org.openl.types;

import org.openl.vm.IRuntimeEnv;

/**
 * Module methods are found through getMatchingMethod; ModuleBindingContext ignores the namespace.
 */
public interface IOpenMethod extends IOpenMethodHeader {

	/**
	 * Runs the method on the target (the module instance for module methods); failures are
	 * unchecked.
	 */
	Object invoke(Object target, Object[] params, IRuntimeEnv env);
}
