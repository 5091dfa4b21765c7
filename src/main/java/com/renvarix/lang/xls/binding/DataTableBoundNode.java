/*
 * Exposes a DataTable built by DataNodeBinder to module code. XlsBinder calls addTo, which
 * registers a field and a no-argument getter that both read the table's data array for the target
 * object, and then finalizeBind, which compiles the table's code cells.
 */
package com.renvarix.lang.xls.binding;

import com.renvarix.data.DataTable;

import org.openl.binding.IBindingContext;
import org.openl.binding.IMemberBoundNode;
import org.openl.binding.impl.module.ModuleOpenClass;
import org.openl.types.IOpenClass;
import org.openl.types.IParameterDeclaration;
import org.openl.types.impl.AMethod;
import org.openl.types.impl.AOpenField;
import org.openl.types.impl.ArrayOpenClass;
import org.openl.types.impl.MethodSignature;
import org.openl.types.impl.OpenMethodHeader;
import org.openl.vm.IRuntimeEnv;

/**
 * A data table in the module: the field <name> holding the rows as an array, and the method
 * get<name>() returning that array.
 */
public class DataTableBoundNode implements IMemberBoundNode {

	private final DataTable table;

	public DataTableBoundNode(DataTable table) {
		this.table = table;
	}

	public void addTo(ModuleOpenClass module) {
		String name = table.getDataModel().getName();
		// The element type is the data model's type, so a table of type Driver gives a field and a
		// getter both typed Driver[].
		IOpenClass arrayType = ArrayOpenClass.arrayOf(table.getDataModel().getType());
		module.addField(new DataTableField(name, arrayType));
		// "get" is prefixed to the name as it stands, so a table named drivers yields
		// getdrivers(), not getDrivers().
		module.addMethod(new AMethod(new OpenMethodHeader("get" + name, arrayType,
				new MethodSignature(new IParameterDeclaration[0]), module)) {
			public Object invoke(Object target, Object[] params, IRuntimeEnv env) {
				// The array is fetched on each call, not captured in addTo, because the table's
				// code cells are compiled only later in finalizeBind.
				return table.getDataArray(target);
			}
		});
	}

	public void finalizeBind(IBindingContext cxt) throws Exception {
		// Compiles the code cells that DataNodeBinder handed to the table through addCode.
		table.compile();
	}

	/**
	 * The array of rows; read-only for code (not isWritable).
	 */
	class DataTableField extends AOpenField {

		DataTableField(String name, IOpenClass type) {
			super(name, type);
		}

		public Object get(Object target, IRuntimeEnv env) {
			return table.getDataArray(target);
		}

		public void set(Object target, Object value, IRuntimeEnv env) {
			throw new UnsupportedOperationException("Data table " + name + " is read-only");
		}
	}
}
