package com.renvarix.dt;

import org.openl.vm.IRuntimeEnv;

/**
 * Every rule whose conditions hold runs its actions, in order. When the table calculates its
 * conditions first, all rules are checked before any action runs; otherwise each rule is checked
 * after the actions of the rules before it. The result is the last value an action gave.
 */
public class DecisionTableMultiHit extends DecisionTableSingleHit {

    public Object invoke(Object target, Object[] params, IRuntimeEnv env, IDecisionTable table) {
        IDecisionRow[] conditions = table.getConditions();
        IDecisionRow[] actions = table.getActions();
        int n = table.getColumns();
        // hold is filled only when conditions are calculated first. Otherwise each rule is checked
        // inside the loop below.
        boolean[] hold = new boolean[n];
        if (table.isCalculateConditionsFirst()) {
            for (int r = 0; r < n; r++) {
                hold[r] = DecisionTableSingleHit.holds(r, conditions, target, params, env);
            }
        }
        Object result = null;
        for (int r = 0; r < n; r++) {
            // Without calculating first, a rule's conditions see the effects of the earlier rules'
            // actions.
            if (table.isCalculateConditionsFirst() ? !hold[r]
                    : !DecisionTableSingleHit.holds(r, conditions, target, params, env)) {
                continue;
                    }
            Object v = DecisionTableSingleHit.fire(r, table, actions, target, params, env);
            // A rule whose actions give null keeps the result of an earlier rule.
            if (v != null) {
                result = v;
            }
        }
        return DecisionTableSingleHit.result(result, table);
    }
}
