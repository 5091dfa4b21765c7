/*
 * Condition outcomes; NOT_CHECKED reports true, so an unchecked condition never stops a rule from
 * holding.
 */
package com.renvarix.dt;

/**
 * The three outcomes of a condition.
 */
enum DecisionValue implements IDecisionValue {

    /**
     * Only FALSE gives false from getBooleanValue.
     */
    TRUE(true), FALSE(false), NOT_CHECKED(true);

    private final boolean value;

    DecisionValue(boolean value) {
        this.value = value;
    }

    public boolean getBooleanValue() {
        return value;
    }
}
