/*
 * Declares the contract for one decision table row: after prepare binds it against the target
 * class, signature and OpenL instance, it evaluates a condition or runs an action for a given
 * column index.
 */
package com.renvarix.dt;

import org.openl.OpenL;
import org.openl.binding.IBindingContextDelegator;
import org.openl.types.IMethodSignature;
import org.openl.types.IOpenClass;
import org.openl.vm.IRuntimeEnv;

public interface IDecisionRow {

    IDecisionRowMetaInfo getMetaInfo();

    void prepare(IOpenClass targetClass, IMethodSignature signature, OpenL openl,
                 IOpenClass exceptionType, IBindingContextDelegator delegator)
            throws Exception;

    IDecisionValue calculateCondition(int index, Object target, Object[] params, IRuntimeEnv env);

    Object executeAction(int index, Object target, Object[] params, IRuntimeEnv env);

    String getColumnValue(int column);

    String getColumnSource(int column, int length);

}
