package com.renvarix.dt;

import com.renvarix.lang.xls.IXlsTableNames;
import com.renvarix.table.IGridTable;
import com.renvarix.table.ILogicalTable;
import com.renvarix.table.external.IRuleTable;
import com.renvarix.table.external.RuleProvider;

import java.util.ArrayList;
import java.util.List;

import org.openl.OpenL;
import org.openl.binding.IBindingContextDelegator;
import org.openl.binding.impl.module.ModuleOpenClass;

/**
 * Fills a proxy from its table, written the same way round as its template: the line under the
 * header (a row, or the first column when the template is Horizontal) holds the titles, each
 * selecting the template row with that title and taking as many sub-columns as it has
 * parameters; when a selected row's code uses $COLUMN_TITLE the next line holds the columns'
 * descriptions; the remaining lines are rules.
 */
public class ProxyDTLoader {

    public void load(ILogicalTable table, ProxyDecisionTable proxy, OpenL openl,
            ModuleOpenClass module, IBindingContextDelegator cxt) throws Exception {
        IGridTable grid = table.getGridTable();
        // Any direction other than Horizontal, including none, reads Vertical.
        DTGrid g = new DTGrid(grid, 1,
                !IXlsTableNames.DIRECTION_HORIZONTAL.equals(proxy.getDirection()));
        int[] starts = g.starts(0);
        DecisionRow[] templateRows = new DecisionRow[starts.length];
        boolean described = false;
        for (int i = 0; i < starts.length; i++) {
            templateRows[i] = templateRow(proxy, g.text(starts[i], 0), g.uri(starts[i], 0));
            String code = templateRows[i].code;
            described |= code != null
                    && code.contains(IXlsTableNames.FUNCTIONAL_ROW_MACRO_COLUMN_TITLE);
        }
        // Rules start after the titles, and after the descriptions when there are any.
        int first = described ? 2 : 1;
        int rules = g.rules(first);
        ProxyFunctionalRow[] rows = new ProxyFunctionalRow[starts.length];
        for (int i = 0; i < starts.length; i++) {
            int p = starts[i];
            int span = (i + 1 < starts.length ? starts[i + 1] : g.functions()) - p;
            String[][] uris = new String[rules][];
            Object[][] cells = DecisionTableLoader.cells(g, p, span,
                    templateRows[i].params.length, first, rules, uris);
            rows[i] = new ProxyFunctionalRow(proxy.getName(), i, templateRows[i],
                    described ? g.text(p, 1) : null, cells, uris, false, g.uri(p, 0));
        }
        proxy.bindTable(table, rows, openl, null, cxt, IDecisionTableConstants.PROXY_DATA_COLUMN);
    }

    /**
     * Fills a proxy from external rules: see RuleProvider for the layout.
     */
    public void load(IRuleTable ruleTable, ProxyDecisionTable proxy, OpenL openl,
            IBindingContextDelegator cxt) throws Exception {
        RuleProvider provider = ruleTable.getRuleProvider();
        String[] labels = provider.getLabels();
        String[] descriptions = provider.getDescriptions();
        Object[][] rules = provider.getRules();
        IDecisionRow[] all = proxy.getTemplate().getFunctionRows();
        List<ProxyFunctionalRow> rows = new ArrayList<ProxyFunctionalRow>();
        int c = 0, next = 0;
        // Without labels, the template rows are taken in order, one each. With labels, each
        // non-empty label picks a template row by its title.
        while (labels == null ? next < all.length : c < labels.length) {
            String where = ruleTable.getName() + " column " + (c + 1);
            // An empty label skips exactly one column.
            if (labels != null && empty(labels[c])) {
                c++;
                continue;
            }
            DecisionRow t = labels == null ? (DecisionRow) all[next++]
                    : templateRow(proxy, labels[c].trim(), where);
            // A row without parameters still takes one column.
            int n = Math.max(t.params.length, 1);
            Object[][] cells = new Object[rules.length][n];
            String[][] uris = new String[rules.length][n];
            for (int r = 0; r < rules.length; r++) {
                for (int k = 0; k < n; k++) {
                    // A null or short rule array leaves the missing cells null.
                    Object v = rules[r] != null && c + k < rules[r].length ? rules[r][c + k] : null;
                    // A blank string counts as an empty cell.
                    cells[r][k] = v instanceof String && empty((String) v) ? null : v;
                    // Rules and columns are numbered from 1 in locations.
                    uris[r][k] = ruleTable.getName() + " rule " + (r + 1) + " column " + (c + k + 1);
                }
            }
            String d = descriptions != null && c < descriptions.length && !empty(descriptions[c])
                    ? descriptions[c].trim() : null;
            // rows.size() numbers the rows without counting skipped columns.
            rows.add(new ProxyFunctionalRow(proxy.getName(), rows.size(), t, d, cells, uris, true,
                    where));
            // The next label follows this function's columns. For example, a label at column 0
            // with 2 parameters puts the next label at column 2.
            c += n;
        }
        proxy.bindTable(null, rows.toArray(new IDecisionRow[rows.size()]), openl, null, cxt,
                IDecisionTableConstants.PROXY_DATA_COLUMN);
    }

    static boolean empty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * The template row whose title is the given one (case and runs of spaces do not matter).
     */
    static DecisionRow templateRow(ProxyDecisionTable proxy, String title, String where) {
        for (IDecisionRow row : proxy.getTemplate().getFunctionRows()) {
            String t = ((DecisionRow) row).title;
            // Titles match regardless of case and spacing, so "Customer  age " matches "customer
            // age".
            if (t != null && normal(t).equalsIgnoreCase(normal(title))) {
                return (DecisionRow) row;
            }
        }
        throw DecisionTableLoader.error(where, "The title '" + title
                + "' matches no row of the template " + proxy.getTemplate().getName());
    }

    static String normal(String s) {
        return s.trim().replaceAll("\\s+", " ");
    }
}
