/*
 * Turns a workbook table into a bound node that proxies a template method. preBind sends external
 * rule nodes straight to ExternalDTMethodBoundNode. For worksheet tables it splits the header cell
 * into tokens on spaces and line breaks, asks templateName which template the header names, and
 * builds a ProxyDecisionTableMethodBoundNode from that template and the second token. A header
 * that names no template is rejected with a BoundError that quotes the header text.
 */
package com.renvarix.lang.xls.binding;

import com.renvarix.lang.xls.IXlsTableNames;
import com.renvarix.lang.xls.XlsHelpers;
import com.renvarix.lang.xls.syntax.ExternalDTSyntaxNode;
import com.renvarix.lang.xls.syntax.XlsTableSyntaxNode;
import com.renvarix.table.openl.GridCellSourceCodeModule;

import org.openl.IOpenSourceCodeModule;
import org.openl.OpenL;
import org.openl.binding.IBindingContext;
import org.openl.binding.IMemberBoundNode;
import org.openl.binding.impl.BoundError;
import org.openl.syntax.ISyntaxNode;
import org.openl.syntax.impl.IdentifierNode;
import org.openl.syntax.impl.TokenizerParser;

/**
 * Binds proxies of templates: "Rules X template|extends|implements T", the decision-family
 * tables ("DecisionTable X" is a proxy of DecisionTableTemplate, and so on) and external rules.
 * The template must be in the module before the proxy's addTo.
 */
public class ProxyDecisionTableNodeBinder extends AXlsTableBinder {

	public IMemberBoundNode preBind(ISyntaxNode syntaxNode, OpenL openl, IBindingContext cxt,
			XlsModuleOpenClass module) throws Exception {
		if (syntaxNode instanceof ExternalDTSyntaxNode) {
			return new ExternalDTMethodBoundNode((ExternalDTSyntaxNode) syntaxNode, openl, module);
		}
		XlsTableSyntaxNode node = (XlsTableSyntaxNode) syntaxNode;
		IOpenSourceCodeModule src = new GridCellSourceCodeModule(node.getTable());
		// Splitting on line breaks too means a header that wraps inside its cell still yields the
		// same tokens.
		IdentifierNode[] header = TokenizerParser.tokenize(src, " \n\r");
		String template = templateName(header);
		if (template == null) {
			throw new BoundError(node, "Not a proxy table header: " + src.getCode(), null, src);
		}
		// The template name is only recorded here; the template itself must already be in the
		// module by the proxy's addTo.
		return new ProxyDecisionTableMethodBoundNode(node, openl, module, template,
				header[1].getIdentifier());
	}

	/**
	 * The template a proxy header names, null when the header is not a proxy's.
	 */
	public static String templateName(IdentifierNode[] header) {
		// The checks run in order and the first match wins, so a proxy header is tested before the
		// decision-family keywords.
		if (XlsHelpers.isProxyTable(header)) {
			// In a header such as "Rules X extends T" the tokens are Rules, X, extends, T, so
			// index 3 holds the template.
			return header[3].getIdentifier();
		}
		if (XlsHelpers.isDecisionTable(header)) {
			return IXlsTableNames.DECISION_TABLE_TEMPLATE;
		}
		if (XlsHelpers.isDecisionTable1(header)) {
			return IXlsTableNames.DECISION_TABLE1_TEMPLATE;
		}
		if (XlsHelpers.isDecisionTable2(header)) {
			return IXlsTableNames.DECISION_TABLE2_TEMPLATE;
		}
		if (XlsHelpers.isDecisionTableCustom(header)) {
			// A custom family derives its template from the header keyword, so a keyword K gives
			// "KTemplate".
			return header[0].getIdentifier() + "Template";
		}
		if (XlsHelpers.isGlossary(header)) {
			return IXlsTableNames.GLOSSARY_TEMPLATE;
		}
		if (XlsHelpers.isDecisionModel(header)) {
			return IXlsTableNames.DECISION_TEMPLATE;
		}
		if (XlsHelpers.isDecisionObject(header)) {
			return IXlsTableNames.DECISION_OBJECT_TEMPLATE;
		}
		if (XlsHelpers.isDecisionImport(header)) {
			return IXlsTableNames.DECISION_IMPORT_TEMPLATE;
		}
		// A null here makes preBind throw a BoundError.
		return null;
	}
}
