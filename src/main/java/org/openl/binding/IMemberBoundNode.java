package org.openl.binding;

import org.openl.binding.impl.module.ModuleOpenClass;

/**
 * A table bound in two phases: addTo registers the member in the module, finalizeBind (after every
 * addTo) builds its body.
 */
public interface IMemberBoundNode {

	void addTo(ModuleOpenClass openClass);

	/**
	 * May throw a checked Exception; every addTo of the module has already run.
	 */
	void finalizeBind(IBindingContext cxt) throws Exception;
}
