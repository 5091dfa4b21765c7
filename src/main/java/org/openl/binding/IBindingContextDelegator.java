package org.openl.binding;

/**
 * A binding context that asks another one for what it does not know itself.
 */
public interface IBindingContextDelegator extends IBindingContext {

	void setDelegate(IBindingContext delegate);
}
