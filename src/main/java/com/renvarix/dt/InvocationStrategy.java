/*
 * Holds shared multi-hit and single-hit strategy instances plus two string constants naming
 * whether no or some conditions were satisfied.
 */
package com.renvarix.dt;

public class InvocationStrategy {

    public static final IInvocationStrategy MULTI_HIT = new DecisionTableMultiHit();
    
    public static final IInvocationStrategy SINGLE_HIT = new DecisionTableSingleHit();
    
    public static final String NO_CONDITIONS_SATISFIED = "NO_CONDITIONS_SATISFIED";
    
    public static final String SOME_CONDITIONS_SATISFIED = "SOME_CONDITIONS_SATISFIED";
}
