package com.renvarix.dt;

import com.renvarix.lang.xls.IXlsTableNames;
import com.renvarix.table.IGridTable;
import com.renvarix.table.openl.GridCellSourceCodeModule;

import org.openl.IOpenSourceCodeModule;
import org.openl.OpenL;
import org.openl.OpenlTool;
import org.openl.binding.IBindingContextDelegator;
import org.openl.binding.impl.module.ModuleOpenClass;
import org.openl.syntax.SyntaxErrorException;
import org.openl.syntax.impl.StringSourceCodeModule;
import org.openl.syntax.impl.SubTextSourceCodeModule;
import org.openl.types.IOpenMethodHeader;
import org.openl.types.IParameterDeclaration;
import org.openl.types.impl.OpenMethodHeader;

/**
 * Reads a Rules table: the header "Rules <Type> <name>(<params>)", then one function per row
 * ("Horizontal") or per column ("Vertical"), each label, code, parameters, title and rule cells.
 * A function's parameters take one sub-row (sub-column) each. Types are resolved here; the code is
 * compiled later by bindTable, so templates are readable by their proxies before that.
 * <p>
 * The hit policy: a RuleSequence table runs every rule whose conditions hold, rule by rule;
 * DecisionTable1Template runs them with all conditions calculated first; any other table is
 * single-hit.
 */
public class DecisionTableLoader {

    public DecisionTable load(IGridTable table, OpenL openl, ModuleOpenClass module,
            IBindingContextDelegator cxt) throws Exception {
        IOpenSourceCodeModule src = new GridCellSourceCodeModule(table);
        String text = src.getCode();
        // The first word of the header is the table keyword, such as Rules or RuleSequence. The
        // method header is parsed from just after that word, so leading spaces before it do not
        // matter.
        String keyword = text.trim().split("\\s+")[0];
        IOpenMethodHeader h = OpenlTool.getMethodHeader(
                new SubTextSourceCodeModule(src, text.indexOf(keyword) + keyword.length()), openl, cxt);
        String name = h.getName();
        boolean sequence = IXlsTableNames.RULE_SEQUENCE.equals(keyword);
        // A RuleSequence, or a table named as the DecisionTable1Template, runs every rule that
        // holds. Any other table stops at the first rule that holds.
        boolean multi = sequence || name.equals(IXlsTableNames.DECISION_TABLE1_TEMPLATE);
        DecisionTable dt = new DecisionTable(new OpenMethodHeader(name, h.getType(),
                h.getSignature(), module), multi ? InvocationStrategy.MULTI_HIT
                        : InvocationStrategy.SINGLE_HIT);
        // Only a RuleSequence checks each rule after the earlier rules' actions have run. Every
        // other table, single-hit ones included, calculates conditions first.
        dt.setCalculateConditionsFirst(!sequence);
        boolean vertical = isVertical(table);
        dt.setDirection(vertical ? IXlsTableNames.DIRECTION_VERTICAL
                : IXlsTableNames.DIRECTION_HORIZONTAL);
        DTGrid g = new DTGrid(table, 1, vertical);
        // These are the positions where functions begin, read from the label column. A function
        // spans every line up to the next start.
        int[] starts = g.starts(IDecisionTableConstants.INFO_COLUMN);
        int rules = g.rules(IDecisionTableConstants.DATA_COLUMN);
        DecisionRow[] rows = new DecisionRow[starts.length];
        for (int i = 0; i < starts.length; i++) {
            int p = starts[i];
            // The last function runs to g.functions(). For example, starts {0, 2, 3} with 5 lines
            // give spans of 2, 1 and 2.
            int span = (i + 1 < starts.length ? starts[i + 1] : g.functions()) - p;
            String label = g.text(p, IDecisionTableConstants.INFO_COLUMN);
            // An unknown label stops the load, and the error points at the label's cell.
            if (DecisionRow.labelType(label) == IDecisionRowMetaInfo.TYPE_UNDEFINED) {
                throw error(g.uri(p, IDecisionTableConstants.INFO_COLUMN),
                        "'" + label + "' is neither a condition nor an action label");
            }
            IParameterDeclaration[] params = params(g, p, span, openl, cxt);
            // cells fills uris with one array per rule, parallel to the cell values.
            String[][] uris = new String[rules][];
            Object[][] cells = cells(g, p, span, params.length, IDecisionTableConstants.DATA_COLUMN,
                    rules, uris);
            rows[i] = new DecisionRow(dt.getName(), i, label,
                    g.text(p, IDecisionTableConstants.CODE_COLUMN),
                    g.uri(p, IDecisionTableConstants.CODE_COLUMN), params,
                    g.text(p, IDecisionTableConstants.PRESENT_COLUMN), cells, uris);
        }
        dt.rows = rows;
        return dt;
    }

    /**
     * Vertical when the labels stand in the first body row rather than in the first column: the
     * line whose texts are all labels (the larger share, then more of them) wins, ties go to
     * Horizontal.
     */
    static boolean isVertical(IGridTable table) {
        DTGrid h = new DTGrid(table, 1, false);
        DTGrid v = new DTGrid(table, 1, true);
        int[] hs = h.starts(IDecisionTableConstants.INFO_COLUMN),
                vs = v.starts(IDecisionTableConstants.INFO_COLUMN);
        int hl = labels(h, hs), vl = labels(v, vs);
        // A layout with no starts scores 0 instead of dividing by zero.
        double hr = hs.length == 0 ? 0 : (double) hl / hs.length;
        double vr = vs.length == 0 ? 0 : (double) vl / vs.length;
        // Horizontal 3 of 4 labels against Vertical 3 of 4 ties on both share and count, so the
        // result is Horizontal. Vertical 6 of 8 against Horizontal 3 of 4 ties on share and wins
        // on count.
        return vr > hr || (vr == hr && vl > hl);
    }

    static int labels(DTGrid g, int[] starts) {
        int n = 0;
        for (int fn : starts) {
            if (DecisionRow.labelType(g.text(fn, IDecisionTableConstants.INFO_COLUMN))
                    != IDecisionRowMetaInfo.TYPE_UNDEFINED) {
                n++;
            }
        }
        return n;
    }

    /**
     * The declarations in the parameter cells of the function, "Type name" separated by commas.
     */
    static IParameterDeclaration[] params(DTGrid g, int p, int span, OpenL openl,
            IBindingContextDelegator cxt) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < span; k++) {
            String s = g.text(p + k, IDecisionTableConstants.PARAM_COLUMN);
            // Empty parameter cells are skipped, so declarations may stand in any sub-line of the
            // function.
            if (s != null) {
                sb.append(sb.length() == 0 ? "" : ", ").append(s);
            }
        }
        // A function with no declarations takes no parameters; cells still gives it one value per
        // rule.
        if (sb.length() == 0) {
            return new IParameterDeclaration[0];
        }
        String uri = g.uri(p, IDecisionTableConstants.PARAM_COLUMN);
        // The joined text is parsed as the signature of a dummy void method. For example, "int a,
        // String b" becomes "void p(int a, String b)", so the language's parser resolves the
        // types.
        IParameterDeclaration[] params = OpenlTool.getMethodHeader(
                new StringSourceCodeModule("void p(" + sb + ")", uri), openl, cxt).getSignature()
                .getParameters();
        // Each parameter needs a sub-line of its own to hold its values.
        if (params.length > span) {
            throw error(uri, params.length + " parameters need as many sub-columns, there are "
                    + span);
        }
        return params;
    }

    /**
     * [rule][sub-column] texts of a function's cells (one sub-column when it has no parameters),
     * filling uris; a merged cell gives its text to every rule it covers.
     */
    static Object[][] cells(DTGrid g, int p, int span, int params, int first, int rules,
            String[][] uris) {
        // A function without parameters still has one value per rule.
        int n = Math.max(params, 1);
        if (n > span) {
            // The error points at the cell just before the first rule cell.
            throw error(g.uri(p, first - 1), n + " parameters need as many sub-columns, there are "
                    + span);
        }
        Object[][] cells = new Object[rules][n];
        for (int r = 0; r < rules; r++) {
            uris[r] = new String[n];
            for (int k = 0; k < n; k++) {
                cells[r][k] = g.value(p + k, first + r, first);
                uris[r][k] = g.uri(p + k, first + r);
            }
        }
        return cells;
    }

    /**
     * No source text is at hand, so the location goes into the message and into an empty source
     * module.
     */
    static SyntaxErrorException error(String uri, String msg) {
        return new SyntaxErrorException(uri + ": " + msg, null, new StringSourceCodeModule("", uri));
    }
}
