package com.renvarix.dt;

import com.renvarix.ruleengine.Decision;
import com.renvarix.types.IDecision;

import java.util.List;

import org.openl.util.ReportInMemory;
import org.openl.util.RuleInMemory;

/**
 * Feeds the run report of the decision a table runs for: the table when it starts, each rule
 * when it fires (as "IF <description> <values> AND ... THEN <description> <values> AND ...").
 */
final class DecisionTableReport {

    /**
     * Reporting is on when the decision has a report (and, for a Decision, its "Report" is On).
     */
    static boolean reporting(IDecisionTable table) {
        IDecision d = table.getDecision();
        // An IDecision other than Decision reports whenever it has a report.
        return d != null && d.getReport() != null
                && (!(d instanceof Decision) || ((Decision) d).isReportOn());
    }

    /**
     * The table's entry in the report, null when not reporting.
     */
    static ReportInMemory.TableRun reportTable(IDecisionTable table) {
        if (!reporting(table)) {
            return null;
        }
        ReportInMemory rim = table.getDecision().getReport().getReportInMemory();
        rim.startTable(table.getName());
        // startTable has just added this table's run, so it is the last in the list.
        return rim.getTables().get(rim.getTables().size() - 1);
    }

    /**
     * The rule becomes the report's current rule; it is listed under its own table even when
     * tables its earlier rules ran were started since.
     */
    static void reportRule(IDecisionTable table, int rule) {
        if (!reporting(table)) {
            return;
        }
        ReportInMemory rim = table.getDecision().getReport().getReportInMemory();
        RuleInMemory r = rim.addRule(ruleText(table, rule));
        ReportInMemory.TableRun own = table instanceof ADecisionTable
                ? ((ADecisionTable) table).reportRun : null;
        List<ReportInMemory.TableRun> runs = rim.getTables();
        ReportInMemory.TableRun last = runs.get(runs.size() - 1);
        // addRule listed the rule under the last started table. When that is a table run since
        // this one started, the rule moves back under its own run.
        if (own != null && own != last) {
            last.getRules().remove(r);
            own.getRules().add(r);
        }
    }

    static String ruleText(IDecisionTable table, int rule) {
        StringBuilder sb = new StringBuilder();
        // The word becomes AND after the first part is written and goes back to THEN for the
        // actions. For example: "IF a AND b THEN c".
        String[] words = { "IF ", "THEN " };
        IDecisionRow[][] kinds = { table.getConditions(), table.getActions() };
        for (int i = 0; i < 2; i++) {
            String word = words[i];
            for (IDecisionRow row : kinds[i]) {
                // A row with no value for the rule is left out of the text.
                if (row.getColumnValue(rule) != null) {
                    sb.append(sb.length() == 0 ? "" : " ").append(word)
                            .append(row.getColumnSource(rule, Integer.MAX_VALUE));
                    word = "AND ";
                }
            }
        }
        return sb.toString();
    }
}
