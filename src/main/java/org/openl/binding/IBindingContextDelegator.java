package org.openl.binding;

/**
 * The binding context of a module, as the table binders receive it.
 */
public interface IBindingContextDelegator extends IBindingContext {
}
