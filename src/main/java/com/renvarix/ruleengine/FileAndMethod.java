package com.renvarix.ruleengine;

/**
 * RuleMethods are defined in separate files, so they need to be matched by
 * fileName and methodName
 */
class FileAndMethod {

	private String fileName;
	private RuleMethod method;

	FileAndMethod(String fileName, RuleMethod method) {
		this.fileName = fileName;
		this.method = method;
	}

	public final String getFileName() {
		return fileName;
	}

	public final void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public final RuleMethod getMethod() {
		return method;
	}

	public final void setMethod(RuleMethod method) {
		this.method = method;
	}

	/**
	 * True only when both the file name and the method name match, case-sensitively. A null stored
	 * fileName or method throws.
	 */
	final boolean compare(String fileName, String methodName) {
		if (this.fileName.equals(fileName) && method.getName().equals(methodName)) {
			return true;
		} else {
			return false;
		}
	}	

}
