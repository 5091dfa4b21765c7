/*
 * Describes a decision table row's kind, label and position, and its Helper classifies header
 * labels: unwrapLabel strips optional brackets, isCondition and isAction match label prefixes, and
 * labelType combines them into one of the TYPE codes, which isFunctionLabel then tests.
 */
package com.renvarix.dt;

public interface IDecisionRowMetaInfo {

    boolean isCondition();

    boolean isAction();

    boolean isOptional();

    boolean isProxy();

    boolean isExternal();

    String getLabel();

    int getPos();

    String getDescription();

    String getTableName();

    public static final int TYPE_UNDEFINED = 0;

    public static final int TYPE_CONDITION = 1;

    /**
     * Equals 2, one past TYPE_CONDITION.
     */
    public static final int TYPE_ACTION = TYPE_CONDITION + 1;

    public static class Helper {
        public static String unwrapLabel(String label) {

            if (label == null) return null;

            // An optional label such as "[C1]" becomes "C1"; anything else, including "[]", is
            // returned unchanged.
            if (isOptional(label)) {
                return label.substring(1, label.length()-1);
            } else {
                return label;
            }

        }

        public static int labelType(String label) {
            if (label == null || label.length() < 1) return TYPE_UNDEFINED;
            // Trimming happens only here; isCondition and isAction then see the trimmed text, and
            // the condition test runs first.
            label = label.trim();
            if (isCondition(label)) {
                return TYPE_CONDITION;
            }

            if (isAction(label)) {
                return TYPE_ACTION;
            }
            return TYPE_UNDEFINED;
        }

        public static boolean isCondition(String label) {
            label = unwrapLabel(label);

            if (label == null || label.length() == 0) return false;

            // A space after the first character rejects the label, so "C 1" is neither a condition
            // nor an action.
            if (label.indexOf(" ") > 0) return false;


            // Tested before the 'C' prefix branch so that "Conclusion" is not taken as a
            // condition; isAction accepts it instead.
            if (label.startsWith("Conclusion")) {
                return false;
            } else if (label.startsWith("Condition")) {
                return true;
            } else if (label.startsWith("IF") || label.startsWith("If")) {
                return true;
            } else if (label.charAt(0) == 'C' && label.length() >= 2
                    && Character.isDigit(label.charAt(1))) {
                return true;
            } else if (label.charAt(0) == 'C') {
                return true;
            } else if ("OnOff".equals(label)) {
                // OnOff is a condition unless the OPENRULES_MODE system property is "Solve", in
                // which case isAction claims it, so it is never both.
                String solverMode = System.getProperty("OPENRULES_MODE");
                if (!"Solve".equals(solverMode)) {
                    return true;
                }
            }

            return false;
        }

        public static boolean isAction(String label) {
            label = unwrapLabel(label);

            if (label == null || label.length() == 0) return false;

            if (label.indexOf(" ") > 0) return false;

            // Tested before the 'A' prefix branch so that labels starting with "AND" are not
            // actions.
            if (label.startsWith("AND")) {
                return false;
            } else if (label.startsWith("Conclusion")) {
                return true;
            } else if (label.startsWith("Message")) {
                return true;
            } else if (label.equals("#")) {
                return true;
            } else if (label.startsWith("Action")) {
                return true;
            } else if (label.startsWith("Then") || label.startsWith("THEN")) {
                return true;
            } else if (label.charAt(0) == 'A' && label.length() >= 2
                    && Character.isDigit(label.charAt(1))) {
                return true;
            } else if (label.charAt(0) == 'A') {
                return true;
            } else if ("OnOff".equals(label)) {
                String solverMode = System.getProperty("OPENRULES_MODE");
                if ("Solve".equals(solverMode)) {
                    return true;
                }
            }

            return false;
        }

        public static boolean isOptional(String label) {
            // At least three characters are needed so the brackets enclose something.
            if (label == null || label.length() < 3) return false;
            if (label.charAt(0) != '[' || label.charAt(label.length() - 1) != ']') return false;
            return true;
        }

        public static boolean isFunctionLabel(String label) {
            if (labelType(label) != TYPE_UNDEFINED) return true;
            return false;
        }

    }

}
