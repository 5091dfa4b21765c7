/*
 * Header keywords and property names that xls rule sheets use, kept as string constants with no
 * methods. XlsHelpers compares the first header identifier with some of these values, so changing
 * a value changes which tables it detects.
 */
package com.renvarix.lang.xls;

public interface IXlsTableNames
{
	/**
	 * isProxyTable accepts RULES, OLD_RULES, RULE_SEQUENCE and RULES_EXTERNAL as the first of
	 * exactly four header identifiers. RULES_PROXY is not among them.
	 */
	public static final String RULES = "Rules";
	public static final String OLD_RULES = "DT";

	public static final String RULE_SEQUENCE = "RuleSequence";
	public static final String RULES_PROXY = "RulesAlike";
	public static final String RULES_EXTERNAL = "ExternalRules";
	
	public static final String DECISION_TABLE = "DecisionTable";
	public static final String DECISION_TABLE_TEMPLATE = "DecisionTableTemplate";
	public static final String DECISION_TABLE1 = "DecisionTable1";
	public static final String DECISION_TABLE1_TEMPLATE = "DecisionTable1Template";
	public static final String DECISION_TABLE2 = "DecisionTable2";
	public static final String DECISION_TABLE2_TEMPLATE = "DecisionTable2Template";
	public static final String DECISION_IMPORT = "DecisionImport";
	public static final String DECISION_IMPORT_TEMPLATE = "DecisionImportTemplate";
	public static final String GLOSSARY = "Glossary";
	public static final String GLOSSARY_TEMPLATE = "GlossaryTemplate";
	public static final String DECISION = "Decision";
	public static final String DECISION_MODEL = "DecisionModel";
	public static final String DECISION_TEMPLATE = "DecisionTemplate";
	/**
	 * isDecisionObject compares this value with the trimmed first identifier, so a header with
	 * spaces around the word still matches.
	 */
	public static final String DECISION_OBJECT = "DecisionObject";
	public static final String DECISION_OBJECT_TEMPLATE = "DecisionObjectTemplate";
	
	public static final String PROPERTY_TABLE = "Properties";
	public static final String METHOD_TABLE = "Code";
	public static final String METHOD_TABLE2 = "Method";
	public static final String DATA_TABLE = "Data";
	public static final String DATATYPE_TABLE = "Datatype";
	public static final String VARIABLE_TABLE = "Variable";
	
	/**
	 * The three orientation values, the last for a direction that is not known.
	 */
	public static final String DIRECTION_VERTICAL = "Vertical";
	public static final String DIRECTION_HORIZONTAL = "Horizontal";
	public static final String DIRECTION_UNKNOWN = "Unknown";
	
	public static final String LANG_PROPERTY = "language";
	
	/**
	 * These keys are lowercase and may be dotted, such as "import.java", unlike the capitalised
	 * table keywords above.
	 */
	public static final String INCLUDE_TABLE = "include";
	public static final String IMPORT_JAVA = "import.java";
	public static final String IMPORT_SCHEMA = "import.schema";
	public static final String IMPORT_STATIC = "import.static";
	public static final String INCLUDE_PATH = "include.path";
	
	public static final String DATASOURCE = "datasource";
	public static final String ENVIRONMENT_TABLE = "Environment";
	
    /**
     * Macro names begin with "$", which sets them apart from the plain keywords above.
     */
    public static final String FUNCTIONAL_ROW_MACRO_COLUMN_TITLE = "$COLUMN_TITLE";
    public static final String FUNCTIONAL_ROW_MACRO_COLUMN_NUMBER = "$COLUMN_NUMBER";
    public static final String FUNCTIONAL_ROW_MACRO_TABLE_TITLE = "$TABLE_TITLE";
}
