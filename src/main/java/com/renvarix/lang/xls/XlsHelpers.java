package com.renvarix.lang.xls;

import org.openl.syntax.impl.IdentifierNode;

public class XlsHelpers
{

	/** Creates a new instance of XlsHelpers */
	public XlsHelpers()
	{
	}

	/**
	 * Discovers if this table is a proxy rules table.
	 * 
	 * @param parsedHeader parsed table header
	 * @return True if the header line represents a proxy rules table.
	 */
	public static boolean isProxyTable(IdentifierNode[] parsedHeader)
	{
		// A proxy header has exactly four identifiers, such as "Rules name extends other"; the
		// third one is the keyword.
		if (parsedHeader.length != 4)
		{
			return false;
		}
		String header = parsedHeader[0].getIdentifier();
		String proxyLiteral = parsedHeader[2].getIdentifier();
		
		// Both singular and plural keyword forms are accepted, e.g. "extend" and "extends".
		boolean proxy = (IXlsTableNames.RULES.equals(header)
				|| IXlsTableNames.OLD_RULES.equals(header)
				|| IXlsTableNames.RULE_SEQUENCE.equals(header)
				|| IXlsTableNames.RULES_EXTERNAL.equals(header)) &&
				("template".equals(proxyLiteral) || "extends".equals(proxyLiteral)
				|| "extend".equals(proxyLiteral) || "implements".equals(proxyLiteral)
				|| "implement".equals(proxyLiteral));
		return proxy;
	}

	/**
	 * Discovers if this table is Decision table.
	 * 
	 * @param parsedHeader parsed table header
	 * @return True if the header line represents a decision table.
	 */
	public static boolean isDecisionTable(IdentifierNode[] parsedHeader)
	{
		// These checks expect a two-identifier header: the keyword and the table name.
		if (parsedHeader.length != 2)
		{
			return false;
		}
		String header = parsedHeader[0].getIdentifier();

		// Besides the plain name, these aliases select the single-hit kind.
		if ("DecisionTable".equals(header) ||
				"DT".equals(header) ||
				"RuleFamily".equals(header) ||
				"DecisionTableSingleHit".equals(header))
			return true;
		return false;
	}

	/**
	 * Discovers if this table is a DecisionTable1 table.
	 * 
	 * @param parsedHeader parsed table header
	 * @return True if the header line represents a DecisionTable1 table.
	 */
	public static boolean isDecisionTable1(IdentifierNode[] parsedHeader)
	{
		if (parsedHeader.length != 2)
		{
			return false;
		}
		String header = parsedHeader[0].getIdentifier();

		// Aliases for the multi-hit kind.
		if ("DecisionTable1".equals(header) ||
				"DT1".equals(header) ||
				"RuleFamily1".equals(header) ||
				"DecisionTableMultiHit".equals(header))
			return true;
		return false;
	}

	 /**
	 * Discovers if this table is a DecisionTable2 table.
	 * 
	 * @param parsedHeader parsed table header
	 * @return True if the header line represents a DecisionTable2 table.
	 */
	public static boolean isDecisionTable2(IdentifierNode[] parsedHeader)
	{
		if (parsedHeader.length != 2)
		{
			return false;
		}
		String header = parsedHeader[0].getIdentifier();

		// Aliases for the sequence kind.
		if ("DecisionTable2".equals(header) ||
				"DT2".equals(header) ||
				"DecisionTableSequence".equals(header) ||
				"RuleFamily2".equals(header))
			return true;
		return false;
	}

	 /**
	 * Discovers if this table is a custom Decision table.
	 * 
	 * @param parsedHeader parsed table header
	 * @return True if the header line starts with "DecisionTable".
	 */
    public static boolean isDecisionTableCustom(IdentifierNode[] parsedHeader)
    {
        if (parsedHeader.length != 2) {
        	return false;
        }
        String header = parsedHeader[0].getIdentifier();
        // A prefix match, so it also accepts DecisionTable1, DecisionTable2 and any other name
        // starting with DecisionTable; check the specific kinds first.
        return header.startsWith("DecisionTable");
    }

    public static boolean isDecisionImport(IdentifierNode[] parsedHeader)
    {
        if (parsedHeader.length != 2) {
        	return false;
        }
        String header = parsedHeader[0].getIdentifier();
        return "DecisionImport".equals(header);
    }
    
    public static boolean isGlossary(IdentifierNode[] parsedHeader)
    {
        if (parsedHeader.length != 2) {
        	return false;
        }
        String header = parsedHeader[0].getIdentifier();
        return "Glossary".equals(header);
    }
    
	/**
	 * Discovers if this table is Decision Model table.
	 * 
	 * @param parsedHeader parsed table header
	 * @return True if the header line represents a decision model table.
	 */
	public static boolean isDecisionModel(IdentifierNode[] parsedHeader)
	{
		if (parsedHeader.length != 2)
		{
			return false;
		}
		String header = parsedHeader[0].getIdentifier();

		if ("DecisionModel".equals(header) ||
				"Decision".equals(header))
			return true;
		return false;
	}
	
	/**
	 * Discovers if this table is DecisionObject table.
	 * 
	 * @param parsedHeader parsed table header
	 * @return True if the header line represents a DecisionObject table.
	 */
	public static boolean isDecisionObject(IdentifierNode[] parsedHeader)
	{
		if (parsedHeader.length != 2)
		{
			return false;
		}
		String header = parsedHeader[0].getIdentifier();
		// The header is trimmed here only, so surrounding spaces are tolerated for DecisionObject
		// and not for the other kinds.
		return IXlsTableNames.DECISION_OBJECT.equals(header.trim());
	}
}
