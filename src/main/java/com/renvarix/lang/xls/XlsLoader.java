package com.renvarix.lang.xls;

import com.renvarix.datasource.IDataSource;
import com.renvarix.datasource.IDataSourceFactory;
import com.renvarix.lang.xls.syntax.XlsTableSyntaxNode;
import com.renvarix.table.ILogicalTable;
import com.renvarix.table.LogicalTable;
import com.renvarix.table.XlsSheetGrid;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.openl.OpenConfigurationException;
import org.openl.syntax.impl.IdentifierNode;
import org.openl.syntax.impl.StringSourceCodeModule;
import org.openl.syntax.impl.TokenizerParser;

/**
 * Reads a workbook, and the workbooks its Environment tables include, into table nodes: the nodes
 * of an included workbook come before those of the workbook that includes it.
 *
 * A table starts at a cell whose first word is a keyword of tableHeaders(); it reaches down to
 * the first empty cell of the header's column and right to the first column that is empty in all
 * its rows. A merged region counts as one non-empty cell. Other cells are ignored.
 */
public class XlsLoader implements IXlsTableNames, IXlsNodeTypes {

	public static final String XLS_ENVIRONMENT = "xls.environment";

	/**
	 * Keywords whose tables are proxies of a template when XlsHelpers says so, and no tables
	 * otherwise.
	 */
	static final List<String> DECISION_FAMILY = Arrays.asList("DecisionTable", "RuleFamily",
			"DecisionTableSingleHit", "DecisionTable1", "DT1", "RuleFamily1", "DecisionTableMultiHit", "DecisionTable2",
			"DT2", "DecisionTableSequence", "RuleFamily2", GLOSSARY, DECISION, DECISION_MODEL, DECISION_OBJECT,
			DECISION_IMPORT);

	/**
	 * Keeps keywords in insertion order for callers that iterate tableHeaders(); a later put of
	 * the same keyword replaces its type.
	 */
	private static final Map<String, String> headers = new LinkedHashMap<String, String>();

	static {
		headers.put(ENVIRONMENT_TABLE, XLS_ENVIRONMENT);
		headers.put(DATATYPE_TABLE, XLS_DATATYPE);
		headers.put(DATA_TABLE, XLS_DATA);
		headers.put(VARIABLE_TABLE, XLS_VARIABLE);
		headers.put(METHOD_TABLE, XLS_METHOD);
		headers.put(METHOD_TABLE2, XLS_METHOD);
		headers.put(RULES, XLS_DT);
		headers.put(OLD_RULES, XLS_DT);
		headers.put(RULE_SEQUENCE, XLS_DT);
		headers.put(RULES_EXTERNAL, XLS_DT);
		// Runs after the fixed keywords, so a family keyword equal to one of them ends up as
		// XLS_DT_PROXY.
		for (String keyword : DECISION_FAMILY) {
			headers.put(keyword, XLS_DT_PROXY);
		}
	}

	/**
	 * Header keyword to node type; others may add their own (Layout).
	 */
	public static Map<String, String> tableHeaders() {
		// This is the live static map, so a keyword added here is seen by every later nodeType
		// call in every loader.
		return headers;
	}

	private final IDataSourceFactory factory;

	public XlsLoader(IDataSourceFactory factory) {
		this.factory = factory;
	}

	/**
	 * The tables of the workbook (a URL or a plain path) and of its includes.
	 */
	public List<XlsTableSyntaxNode> load(String uriOrPath) {
		List<XlsTableSyntaxNode> res = new ArrayList<XlsTableSyntaxNode>();
		load(factory.fromURI(uriOrPath), res, new HashSet<String>());
		return res;
	}

	void load(IDataSource src, List<XlsTableSyntaxNode> res, Set<String> loaded) {
		URI uri = src.getURI();
		// This key identifies the workbook in loaded; the description is used when the source has
		// no URI.
		String base = uri == null ? src.getDescription() : uri.toString();
		// A workbook already seen is skipped, which also ends include cycles (A includes B
		// includes A), so each workbook's tables are added once.
		if (!loaded.add(base)) {
			return;
		}
		List<XlsTableSyntaxNode> own = new ArrayList<XlsTableSyntaxNode>();
		InputStream in = null;
		try {
			in = src.getInputStream();
			if (in == null) {
				throw new OpenConfigurationException("Workbook not found: " + src.getDescription(), null);
			}
			try (Workbook wb = WorkbookFactory.create(in)) {
				for (Sheet sheet : wb) {
					own.addAll(findTables(new XlsSheetGrid(base, sheet)));
				}
			}
		} catch (IOException e) {
			// Reading failures become unchecked errors; loadIncludes wraps them with the location
			// of the include cell.
			throw new OpenConfigurationException("Cannot read workbook " + src.getDescription() + ": " + e, e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				// already read
			}
		}
		// Includes are loaded before this workbook's own tables are appended, so included tables
		// come first in res.
		for (XlsTableSyntaxNode node : own) {
			if (XLS_ENVIRONMENT.equals(node.getType())) {
				loadIncludes(node, uri, res, loaded);
			}
		}
		res.addAll(own);
	}

	void loadIncludes(XlsTableSyntaxNode env, URI base, List<XlsTableSyntaxNode> res, Set<String> loaded) {
		ILogicalTable rows = new LogicalTable(env.getTable()).rows(1);
		for (int i = 0; i < rows.getLogicalHeight(); i++) {
			// Column 0 holds the key and column 1 the value; rows with another key or an empty
			// value are skipped here.
			String value = rows.getStringValue(1, i);
			if (!INCLUDE_TABLE.equals(rows.getStringValue(0, i)) || value == null) {
				continue;
			}
			String where = rows.getLogicalRegion(1, i, 1, 1).getGridTable().getUri();
			try {
				// Resolved against the URI, not the description; with no URI the include text is
				// used as it is.
				load(factory.fromURI(resolve(base, value)), res, loaded);
			} catch (RuntimeException e) {
				// Each level of a nested include adds its own cell location to the message.
				throw new OpenConfigurationException(where + ": cannot include " + value + ": " + e.getMessage(), e);
			}
		}
	}

	/**
	 * The include's uri: as it is when it has a scheme, else relative to the including workbook
	 * (also for opaque uris such as db:dir/Main.xlsx).
	 */
	public static String resolve(URI base, String include) {
		// Backslashes become slashes, so "sub\\Rules.xlsx" resolves like "sub/Rules.xlsx".
		String path = include.trim().replace('\\', '/');
		int colon = path.indexOf(':');
		if (base == null || colon > 1 && path.substring(0, colon).matches("[A-Za-z][A-Za-z0-9+.-]*")) {
			return path;
		}
		try {
			// The multi-argument URI constructor quotes illegal characters, e.g. "My Rules.xlsx"
			// becomes "My%20Rules.xlsx".
			URI relative = new URI(null, null, path, null);
			// URI.resolve returns the given URI unchanged for an opaque base, so opaque bases are
			// joined by hand below.
			if (!base.isOpaque()) {
				return base.resolve(relative).toString();
			}
			String ssp = base.getSchemeSpecificPart();
			// Keeps the text up to the last slash, e.g. "db:dir/Main.xlsx" with "../Other.xlsx"
			// gives "dir/../Other.xlsx", normalized to "db:Other.xlsx"; with no slash, dir is
			// empty.
			String dir = ssp.substring(0, ssp.lastIndexOf('/') + 1);
			return base.getScheme() + ":" + new URI(null, null, dir + path, null).normalize().getRawPath();
		} catch (Exception e) {
			throw new IllegalArgumentException("Bad include " + include, e);
		}
	}

	/**
	 * The tables of one sheet, found row by row.
	 */
	public static List<XlsTableSyntaxNode> findTables(XlsSheetGrid grid) {
		List<XlsTableSyntaxNode> res = new ArrayList<XlsTableSyntaxNode>();
		List<int[]> found = new ArrayList<int[]>();
		for (int[] cell : grid.getCells()) {
			int col = cell[0], row = cell[1];
			String text = grid.getStringValue(col, row);
			// A cell inside an earlier table's area never starts a table, even if its text is a
			// keyword.
			if (inside(found, col, row)) {
				continue;
			}
			String keyword = text.split("\\s+")[0];
			String type = nodeType(keyword, text, grid.getUri(col, row));
			if (type == null) {
				continue;
			}
			// Height counts down to the first empty cell of the header column, header included: a
			// header at row 3 with rows 4 and 5 filled gives h = 3.
			int h = 1;
			while (!grid.isEmpty(col, row + h)) {
				h++;
			}
			int w = 1;
			// Width stops at the grid edge or at the first column empty in all h rows, so one
			// filled cell anywhere in a column keeps that column in the table.
			while (col + w < grid.getGridWidth() && !emptyColumn(grid, col + w, row, h)) {
				w++;
			}
			// Stored as {col, row, width, height}; inside() treats both ranges as half-open.
			found.add(new int[] { col, row, w, h });
			res.add(new XlsTableSyntaxNode(grid.getSubtable(col, row, w, h), keyword, type));
		}
		return res;
	}

	static boolean inside(List<int[]> found, int col, int row) {
		for (int[] t : found) {
			if (col >= t[0] && col < t[0] + t[2] && row >= t[1] && row < t[1] + t[3]) {
				return true;
			}
		}
		return false;
	}

	static boolean emptyColumn(XlsSheetGrid grid, int col, int row, int h) {
		for (int i = 0; i < h; i++) {
			if (!grid.isEmpty(col, row + i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The node type of a header, null when the cell does not start a table. Rules and DT tables
	 * become proxies when their header names a template or a decision-family table.
	 */
	static String nodeType(String keyword, String header, String uri) {
		// This is null for a keyword that is not registered.
		String type = headers.get(keyword);
		boolean builtIn = XLS_DT.equals(type) || DECISION_FAMILY.contains(keyword);
		// Registered non-decision keywords are returned without tokenizing the header.
		if (type != null && !builtIn) {
			return type;
		}
		IdentifierNode[] parsed = TokenizerParser.tokenize(new StringSourceCodeModule(header, uri), " \n\r\t");
		boolean family = XlsHelpers.isDecisionTable(parsed) || XlsHelpers.isDecisionTable1(parsed)
				|| XlsHelpers.isDecisionTable2(parsed) || XlsHelpers.isDecisionTableCustom(parsed)
				|| XlsHelpers.isGlossary(parsed) || XlsHelpers.isDecisionModel(parsed)
				|| XlsHelpers.isDecisionObject(parsed) || XlsHelpers.isDecisionImport(parsed);
		if (XLS_DT.equals(type)) {
			// A Rules-type keyword is always a table, a proxy only when the header is a family or
			// proxy form.
			return family || XlsHelpers.isProxyTable(parsed) ? XLS_DT_PROXY : XLS_DT;
		}
		// A family keyword, or an unregistered one, starts a table only when XlsHelpers recognizes
		// the header.
		return family ? XLS_DT_PROXY : null;
	}
}
