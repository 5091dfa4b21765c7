package com.renvarix.lang.xls.binding;

import org.openl.binding.impl.module.ModuleOpenClass;
import org.openl.types.impl.DynamicObject;
import org.openl.vm.IRuntimeEnv;

/**
 * The module of a workbook and the workbooks it includes.
 */
public class XlsModuleOpenClass extends ModuleOpenClass {

	public XlsModuleOpenClass(String name) {
		super(name);
	}

	/**
	 * Every field starts unset (null, also for primitive types), so that the first read of a
	 * variable gives its initial value.
	 */
	public Object newInstance(IRuntimeEnv env) {
		// Each call builds a separate object, so instances never share field values.
		DynamicObject res = new DynamicObject(this);
		for (String name : getFields().keySet()) {
			res.setFieldValue(name, null);
		}
		return res;
	}
}
