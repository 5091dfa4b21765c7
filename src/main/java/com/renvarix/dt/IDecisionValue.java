package com.renvarix.dt;

/**
 * The outcome of a condition for one rule.
 */
public interface IDecisionValue {

    /**
     * True when the condition holds, or is not checked because the rule has no value for it.
     */
    boolean getBooleanValue();
}
