package org.openl.binding.impl.module;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openl.types.IOpenClass;
import org.openl.types.impl.ADynamicClass;
import org.openl.types.impl.DynamicObject;
import org.openl.vm.IRuntimeEnv;

/**
 * A module: the fields (data, variables), methods (rules) and types (datatypes) of a workbook, and
 * the Java imports its code may use.
 */
public class ModuleOpenClass extends ADynamicClass {

	private final Map<String, IOpenClass> types = new HashMap<String, IOpenClass>();

	private final List<String> imports = new ArrayList<String>();

	public ModuleOpenClass(String name) {
		super(null, name, DynamicObject.class);
	}

	public void addType(String name, IOpenClass type) {
		// A later type of the same name replaces the earlier one.
		types.put(name, type);
	}

	/**
	 * A module type (datatype) by name; null when there is none.
	 */
	public IOpenClass findType(String name) {
		return types.get(name);
	}

	/**
	 * A class name ("java.util.Date") or a package with star ("com.acme.*").
	 */
	public void addImport(String classOrPackageWithStar) {
		// Duplicates are skipped, so the list size counts distinct imports, which
		// ModuleBindingContext uses to drop its class cache.
		if (!imports.contains(classOrPackageWithStar)) {
			imports.add(classOrPackageWithStar);
		}
	}

	public List<String> getImports() {
		// The list itself is returned; adding to it bypasses the duplicate check.
		return imports;
	}

	public Object newInstance(IRuntimeEnv env) {
		return new DynamicObject(this);
	}
}
