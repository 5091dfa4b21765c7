/*
 * Defines a decision table as an OpenL method whose rows are split into conditions and actions,
 * bound from a logical table by bindTable, and invoked through the strategy returned by
 * getInvocationStrategy.
 */
package com.renvarix.dt;

import com.renvarix.table.ILogicalTable;
import com.renvarix.types.IDecision;

import org.openl.OpenL;
import org.openl.binding.IBindingContextDelegator;
import org.openl.types.IOpenClass;
import org.openl.types.IOpenMethod;

public interface IDecisionTable extends IOpenMethod {

    /**
     * Receives the rows together with codeColumn; declares Exception, so binding failures reach
     * the caller.
     */
    public void bindTable(ILogicalTable logicalTable, IDecisionRow[] hConditions,
                          OpenL binder,
                          IOpenClass exceptionType,
                          IBindingContextDelegator delegator,
                          int codeColumn) throws Exception;

    IInvocationStrategy getInvocationStrategy();

    public IDecisionRow[] getFunctionRows();

    public IDecisionRow[] getConditions();

    public IDecisionRow[] getActions();

    public int getColumns();

    public boolean isCalculateConditionsFirst();

    public void setCalculateConditionsFirst(boolean calculateConditionsFirst);

    public String getDirection();

    public void setDirection(String direction);

    public IDecision getDecision();

    public void setDecision(IDecision decision);
}
