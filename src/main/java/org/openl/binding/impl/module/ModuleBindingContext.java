/*
 * Resolves type, variable and method names for a module's code. A type name is tried first as a
 * module datatype, then as a Java class: a primitive, the imports in order, java.lang, java.util,
 * and finally the name itself if it contains a dot. Java lookups are cached by name, misses
 * included. Variables and methods come only from the module.
 */
package org.openl.binding.impl.module;

import java.util.HashMap;
import java.util.Map;

import org.openl.binding.IBindingContextDelegator;
import org.openl.types.IOpenClass;
import org.openl.types.IOpenField;
import org.openl.types.IOpenMethod;
import org.openl.types.impl.ArrayOpenClass;
import org.openl.types.java.JavaOpenClass;

/**
 * Names seen by the code of a module: its datatypes, fields and methods, then the Java classes
 * (primitives, imports, java.lang, java.util, full names).
 */
public class ModuleBindingContext implements IBindingContextDelegator {

	private static final Class[] PRIMITIVES = { int.class, long.class, double.class, float.class, short.class,
			byte.class, char.class, boolean.class, void.class };

	private final ModuleOpenClass module;

	/** Java classes (or null: none) by name, for the imports counted. */
	private final Map<String, Class> javaTypes = new HashMap<String, Class>();

	private int imports;

	public ModuleBindingContext(ModuleOpenClass module) {
		this.module = module;
	}

	public IOpenClass findType(String namespace, String typeName) {
		typeName = typeName.trim();
		// Each "[]" is stripped by recursion and wrapped back: "int[][]" resolves "int[]", then
		// "int", and a null at any level gives null.
		if (typeName.endsWith("[]")) {
			IOpenClass c = findType(namespace, typeName.substring(0, typeName.length() - 2));
			return c == null ? null : ArrayOpenClass.arrayOf(c);
		}
		IOpenClass c = module.findType(typeName);
		if (c != null) {
			return c;
		}
		Class jc = findJavaClass(typeName);
		return jc == null ? null : JavaOpenClass.getOpenClass(jc);
	}

	private synchronized Class findJavaClass(String name) {
		// When the number of imports changes, every cached answer is dropped, because an added
		// import can change what a name resolves to.
		if (imports != module.getImports().size()) {
			imports = module.getImports().size();
			javaTypes.clear();
		}
		if (javaTypes.containsKey(name)) {
			return javaTypes.get(name);
		}
		Class c = null;
		for (Class p : PRIMITIVES) {
			if (p.getName().equals(name)) {
				c = p;
			}
		}
		for (String imp : module.getImports()) {
			// The first import that loads wins, and a primitive found above skips the imports.
			if (c != null) {
				break;
			}
			if (imp.endsWith(".*")) {
				// A star import "java.time.*" becomes "java.time." plus the name, e.g.
				// "java.time.LocalDate".
				c = load(imp.substring(0, imp.length() - 1) + name);
			} else if (imp.endsWith("." + name) || imp.endsWith("$" + name) || imp.equals(name)) {
				c = load(imp);
			}
		}
		if (c == null) {
			c = load("java.lang." + name);
		}
		if (c == null) {
			c = load("java.util." + name);
		}
		if (c == null && name.indexOf('.') > 0) {
			c = load(name);
		}
		// Null is cached as well, so a missing name is not searched again until the import count
		// changes.
		javaTypes.put(name, c);
		return c;
	}

	static Class load(String name) {
		// The thread's context loader is tried first, then the loader of this class; if both fail,
		// the result is null.
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		try {
			return Class.forName(name, false, cl != null ? cl : ModuleBindingContext.class.getClassLoader());
		} catch (ClassNotFoundException | NoClassDefFoundError e) {
			if (cl == null) {
				return null;
			}
			try {
				return Class.forName(name, false, ModuleBindingContext.class.getClassLoader());
			} catch (ClassNotFoundException | NoClassDefFoundError e2) {
				return null;
			}
		}
	}

	public IOpenField findVar(String namespace, String name) {
		return module.getField(name);
	}

	public IOpenMethod findMethodCaller(String namespace, String name, IOpenClass[] params) {
		return module.getMatchingMethod(name, params);
	}
}
