package com.renvarix.dt;

import org.openl.types.IOpenMethodHeader;

/**
 * A Rules table: a method whose body is the table's rules.
 */
public class DecisionTable extends ADecisionTable {

    private final IInvocationStrategy strategy;

    /**
     * The strategy is this table's hit policy. The loader picks it from the table keyword and the
     * table name.
     */
    public DecisionTable(IOpenMethodHeader header, IInvocationStrategy strategy) {
        super(header);
        this.strategy = strategy;
    }

    public IInvocationStrategy getInvocationStrategy() {
        return strategy;
    }
}
