/*
 * Writes a ReportInMemory out as static HTML pages. open stores the target directory and starts an
 * empty ReportInMemory that decision tables fill while running; close must follow open, since it
 * reads both fields. close writes one page per executed table, numbered from 1 in execution order,
 * then the index page numbered 0 linking them all, and every name and value passes through escape
 * before entering the markup.
 */
package org.openl.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A run report written as HTML files under a directory: Report0.&lt;decision&gt;.html lists the
 * executed decision tables with links to Report&lt;n&gt;.&lt;table&gt;.html (n is the execution order),
 * each showing the rules that fired and the values of their variables.
 */
public class Report implements IReport {

	String path;
	ReportInMemory reportInMemory;

	public void open(String path, String decisionName, String decisionRunName) {
		this.path = path;
		reportInMemory = new ReportInMemory(decisionName, decisionRunName);
	}

	public ReportInMemory getReportInMemory() {
		return reportInMemory;
	}

	public void close() {
		File dir = new File(path);
		dir.mkdirs();
		ReportInMemory rim = reportInMemory;
		List<ReportInMemory.TableRun> tables = rim.getTables();
		String title = "Decision " + rim.getDecisionName() + ": " + rim.getRunName();
		StringBuilder index = new StringBuilder(head(title));
		index.append("<p>").append(escape(Log.timestamp())).append("</p>\n<ol>\n");
		for (int n = 1; n <= tables.size(); n++) {
			ReportInMemory.TableRun table = tables.get(n - 1);
			// The number keeps file names apart when a table runs twice, e.g. the third executed
			// table "Premium Calc" goes to Report3.Premium_Calc.html.
			String file = "Report" + n + "." + fileName(table.getName()) + ".html";
			index.append("<li><a href=\"").append(file).append("\">").append(escape(table.getName()))
					.append("</a>, rules fired: ").append(table.getRules().size()).append("</li>\n");
			write(new File(dir, file), tablePage(n, table, title));
		}
		index.append("</ol>\n</body></html>\n");
		// Number 0 never clashes with a table page, as those count from 1; the index is written
		// after all table pages.
		File first = new File(dir, "Report0." + fileName(rim.getDecisionName()) + ".html");
		write(first, index.toString());
		Log.info("Report written to " + first.getPath());
	}

	String tablePage(int n, ReportInMemory.TableRun table, String title) {
		StringBuilder page = new StringBuilder(head(n + ". " + table.getName()));
		page.append("<p>").append(escape(title)).append(", executed decision table ").append(n)
				.append(". <a href=\"Report0.").append(fileName(reportInMemory.getDecisionName()))
				.append(".html\">All tables</a></p>\n");
		// A table with no fired rules still gets a page, so its index link resolves.
		if (table.getRules().isEmpty()) {
			page.append("<p>No rules fired.</p>\n");
		}
		for (RuleInMemory rule : table.getRules()) {
			page.append("<h2>").append(escape(rule.getRule())).append("</h2>\n");
			page.append("<table border=\"1\">\n<tr><th>Variable</th><th>Value</th></tr>\n");
			for (Map.Entry<String, Object> e : rule.getVariableValues().entrySet()) {
				page.append("<tr><td>").append(escape(e.getKey())).append("</td><td>")
						.append(escape(text(e.getValue()))).append("</td></tr>\n");
			}
			page.append("</table>\n");
		}
		return page.append("</body></html>\n").toString();
	}

	static String head(String title) {
		return "<html><head><meta charset=\"UTF-8\"><title>" + escape(title) + "</title></head>\n<body>\n<h1>"
				+ escape(title) + "</h1>\n";
	}

	static String text(Object value) {
		// Object arrays, nested ones included, print their elements rather than an identity hash;
		// primitive arrays and other values go through String.valueOf, null giving "null".
		if (value instanceof Object[]) {
			return Arrays.deepToString((Object[]) value);
		}
		return String.valueOf(value);
	}

	public static String escape(String s) {
		// Ampersands go first so the & of entities added by later replacements is not escaped
		// twice; a null string throws NullPointerException.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * A name usable in a file name: characters other than letters, digits, '-' and '_' become '_'.
	 */
	static String fileName(String name) {
		// E.g. "Rate Table.v2" becomes "Rate_Table_v2"; distinct names can therefore give the same
		// file name.
		return name.replaceAll("[^A-Za-z0-9_\\-]", "_");
	}

	static void write(File file, String text) {
		try {
			// Replaces any existing file; an IOException is rethrown as a RuntimeException naming
			// the file, which stops close and leaves the remaining pages unwritten.
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException("Cannot write the report file " + file, e);
		}
	}
}
