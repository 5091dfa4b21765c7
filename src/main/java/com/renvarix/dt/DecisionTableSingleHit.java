package com.renvarix.dt;

import org.openl.types.IOpenClass;
import org.openl.vm.IRuntimeEnv;

/**
 * The rules are checked in order; the first whose conditions all hold runs its actions and no
 * other rule runs. The result is the value of its last action that gave one.
 */
public class DecisionTableSingleHit implements IInvocationStrategy {

    /**
     * An action gives the table's return type (void tables have void actions).
     */
    public IOpenClass defineActionReturnType(int column, IDecisionTable table) {
        return table.getType();
    }

    public Object invoke(Object target, Object[] params, IRuntimeEnv env, IDecisionTable table) {
        IDecisionRow[] conditions = table.getConditions();
        IDecisionRow[] actions = table.getActions();
        // Order matters here: the first rule that holds wins, even if later rules would hold too.
        for (int r = 0; r < table.getColumns(); r++) {
            if (holds(r, conditions, target, params, env)) {
                return result(fire(r, table, actions, target, params, env), table);
            }
        }
        return result(null, table);
    }

    /**
     * True when every condition with a value for the rule holds.
     */
    static boolean holds(int rule, IDecisionRow[] conditions, Object target, Object[] params,
            IRuntimeEnv env) {
        for (IDecisionRow c : conditions) {
            // NOT_CHECKED counts as true, so a condition without a value for the rule does not
            // stop it.
            if (!c.calculateCondition(rule, target, params, env).getBooleanValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the rule's actions that have a value, reporting the rule first.
     */
    static Object fire(int rule, IDecisionTable table, IDecisionRow[] actions, Object target,
            Object[] params, IRuntimeEnv env) {
        // The rule is reported before its actions run, so tables those actions run are listed
        // after it.
        DecisionTableReport.reportRule(table, rule);
        Object result = null;
        for (IDecisionRow a : actions) {
            Object v = a.executeAction(rule, target, params, env);
            // An action giving null does not replace a value from an earlier action.
            if (v != null) {
                result = v;
            }
        }
        if (DecisionTableReport.reporting(table)) {
            table.getDecision().updateReportedRule();
        }
        return result;
    }

    /**
     * A table of a primitive type gives that type's default when no rule gave a value.
     */
    static Object result(Object value, IDecisionTable table) {
        // A table without a type returns the value unchanged.
        Class<?> c = table.getType() == null ? null : table.getType().getInstanceClass();
        // Any non-null value passes through unchanged, and so does null for reference and void
        // types.
        if (value != null || c == null || !c.isPrimitive() || c == void.class) {
            return value;
        }
        // A one-element array of the primitive type holds its default, for example 0 for int or
        // false for boolean.
        return java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(c, 1), 0);
    }
}
