package com.renvarix.dt;

import com.renvarix.lang.xls.IXlsTableNames;
import com.renvarix.ruleengine.DT;
import com.renvarix.table.ILogicalTable;
import com.renvarix.types.IDecision;

import java.util.ArrayList;
import java.util.List;

import org.openl.OpenL;
import org.openl.binding.IBindingContextDelegator;
import org.openl.types.IOpenClass;
import org.openl.types.IOpenMethodHeader;
import org.openl.types.impl.AMethod;
import org.openl.util.ReportInMemory;
import org.openl.vm.IRuntimeEnv;

/**
 * What Rules tables and their proxies share: the rows, the number of rules, the flags, and
 * running through the hit policy.
 */
public abstract class ADecisionTable extends AMethod implements IDecisionTable, DT {

    /**
     * Empty until bindTable, so an unbound table has no conditions and no actions.
     */
    IDecisionRow[] rows = new IDecisionRow[0];

    int columns;

    boolean calculateConditionsFirst = true;

    String direction = IXlsTableNames.DIRECTION_UNKNOWN;

    IDecision decision;

    /**
     * This run's entry in the decision's report, null when not reporting.
     */
    ReportInMemory.TableRun reportRun;

    public ADecisionTable(IOpenMethodHeader header) {
        super(header);
    }

    /**
     * Takes the rows (whose rule cells are already read) and prepares them against this table's
     * signature; the logical table and the code column are where they were read from.
     */
    public void bindTable(ILogicalTable logicalTable, IDecisionRow[] hConditions, OpenL binder,
            IOpenClass exceptionType, IBindingContextDelegator delegator, int codeColumn)
            throws Exception {
        rows = hConditions;
        // Counts only DecisionRow instances, as the widest row's number of rules. Other row types
        // do not count.
        columns = 0;
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] instanceof DecisionRow) {
                DecisionRow row = (DecisionRow) rows[i];
                columns = Math.max(columns, row.cells.length);
                if (row.isAction()) {
                    // Set before prepare, which compiles the action against this type. prepare
                    // falls back to boolean or void only when no type is set.
                    row.returnType = getInvocationStrategy().defineActionReturnType(i, this);
                }
            }
            rows[i].prepare(getDeclaringClass(), getSignature(), binder, exceptionType, delegator);
        }
    }

    public IDecisionRow[] getFunctionRows() {
        return rows;
    }

    public IDecisionRow[] getConditions() {
        return select(true);
    }

    public IDecisionRow[] getActions() {
        return select(false);
    }

    IDecisionRow[] select(boolean conditions) {
        List<IDecisionRow> list = new ArrayList<IDecisionRow>();
        for (IDecisionRow row : rows) {
            // A row that is neither a condition nor an action appears in neither list.
            if (conditions ? row.getMetaInfo().isCondition() : row.getMetaInfo().isAction()) {
                list.add(row);
            }
        }
        return list.toArray(new IDecisionRow[list.size()]);
    }

    /**
     * The number of rules.
     */
    public int getColumns() {
        return columns;
    }

    public boolean isCalculateConditionsFirst() {
        return calculateConditionsFirst;
    }

    public void setCalculateConditionsFirst(boolean calculateConditionsFirst) {
        this.calculateConditionsFirst = calculateConditionsFirst;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public IDecision getDecision() {
        return decision;
    }

    public void setDecision(IDecision decision) {
        this.decision = decision;
    }

    /**
     * The table runs for the first IDecision among the arguments, if any, then by its hit policy.
     */
    public Object invoke(Object target, Object[] params, IRuntimeEnv env) {
        IDecision d = null;
        // Stops at the first IDecision. Null or absent params give a null decision, which clears
        // one left by an earlier call.
        for (int i = 0; params != null && i < params.length && d == null; i++) {
            if (params[i] instanceof IDecision) {
                d = (IDecision) params[i];
            }
        }
        setDecision(d);
        // Saved and restored, so a nested call of this table from one of its own rules leaves the
        // outer run's report entry in place.
        ReportInMemory.TableRun saved = reportRun;
        reportRun = DecisionTableReport.reportTable(this);
        try {
            return getInvocationStrategy().invoke(target, params, env, this);
        } finally {
            reportRun = saved;
        }
    }

    public String getId() {
        return getName();
    }
}
