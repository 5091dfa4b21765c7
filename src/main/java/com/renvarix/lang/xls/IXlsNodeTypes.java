/*
 * String keys naming the kinds of nodes in an xls module, one per kind. Each value starts with
 * "xls." and the interface declares no methods.
 */
package com.renvarix.lang.xls;

public interface IXlsNodeTypes
{
	public static final String XLS_MODULE = "xls.module";
	public static final String XLS_DT = "xls.dt";
	public static final String XLS_DT_PROXY = "xls.dt.proxy";
	public static final String XLS_DT_EXTERNAL = "xls.dt.external";
	public static final String XLS_METHOD = "xls.method";
	public static final String XLS_DATA = "xls.data";
	public static final String XLS_VARIABLE = "xls.variable";
	public static final String XLS_DATATYPE = "xls.datatype";
	public static final String XLS_OPENL = "xls.openl";
}
