/*
 * Defines how a decision table runs its rules and which return type an action column gives.
 */
package com.renvarix.dt;

import org.openl.types.IOpenClass;
import org.openl.vm.IRuntimeEnv;

public interface IInvocationStrategy {
    IOpenClass defineActionReturnType(int column, IDecisionTable table);

    Object invoke(Object target, Object[] params, IRuntimeEnv env, IDecisionTable table);
}
