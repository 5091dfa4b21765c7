package org.openl.util;

/**
 * A run report of a decision: opened before the run, fed by the decision tables while they run
 * and written out when closed.
 */
public interface IReport {

	/**
	 * Starts a report that close() writes under the directory path.
	 */
	void open(String path, String decisionName, String decisionRunName);

	/**
	 * The executed tables and fired rules recorded so far.
	 */
	ReportInMemory getReportInMemory();

	/**
	 * Writes the report.
	 */
	void close();
}
