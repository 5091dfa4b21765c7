package com.renvarix.lang.xls.binding;

import com.renvarix.lang.xls.IXlsTableNames;
import com.renvarix.lang.xls.syntax.XlsTableSyntaxNode;
import com.renvarix.table.ILogicalTable;
import com.renvarix.table.LogicalTable;

import org.openl.OpenL;
import org.openl.binding.IBindingContext;
import org.openl.binding.IMemberBoundNode;
import org.openl.binding.impl.BoundError;
import org.openl.syntax.ISyntaxNode;
import org.openl.util.Log;

/**
 * "Environment" tables, rows "key | value": import.java adds a class or a package ("com.x.*")
 * to the module's imports (several may be separated by commas; a class must exist). The includes were read by the
 * loader. Nothing is left to add or finalize, so preBind returns null.
 */
public class EnvironmentNodeBinder extends AXlsTableBinder implements IXlsTableNames {

	public IMemberBoundNode preBind(ISyntaxNode syntaxNode, OpenL openl, IBindingContext cxt,
			XlsModuleOpenClass module) throws Exception {
		ILogicalTable rows = new LogicalTable(((XlsTableSyntaxNode) syntaxNode).getTable()).rows(1);
		for (int i = 0; i < rows.getLogicalHeight(); i++) {
			String key = rows.getStringValue(0, i);
			String value = rows.getStringValue(1, i);
			// A row with an empty value fails at its key cell.
			if (value == null) {
				throw new BoundError(null, "Environment row format: <key> | <value>", null,
						DataNodeBinder.cellSource(rows, 0, i));
			}
			if (IMPORT_JAVA.equals(key)) {
				// Names may be separated by commas and/or whitespace: "java.util.*, com.x.Y" gives
				// two; an empty piece from a leading separator is skipped.
				for (String name : value.split("[,\\s]+")) {
					if (name.length() == 0) {
						continue;
					}
					// Package imports ending in ".*" are not checked; only class names must
					// resolve.
					if (!name.endsWith(".*") && cxt.findType(IBindingContext.THIS_NAMESPACE, name) == null) {
						throw new BoundError(null, "Class not found: " + name, null,
								DataNodeBinder.cellSource(rows, 1, i));
					}
					module.addImport(name);
				}
			} else if (!INCLUDE_TABLE.equals(key)) {
				Log.warn("Environment key ignored: " + key);
			}
		}
		return null;
	}
}
