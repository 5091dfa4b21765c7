/*
 * Base for classes built at run time. Fields are kept by name in insertion order. Methods are kept
 * in a list, where a method with the same name and parameter types replaces the earlier one.
 * Lookup by name and argument types picks the lowest conversion distance. Subclasses make
 * instances, arrays come from a shared dynamic aggregate, and a dynamic class is assignable only
 * from itself.
 */
package org.openl.types.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.openl.types.IAggregateInfo;
import org.openl.types.IOpenClass;
import org.openl.types.IOpenField;
import org.openl.types.IOpenMethod;
import org.openl.types.IOpenSchema;
import org.openl.types.java.JavaOpenClass;
import org.openl.vm.IRuntimeEnv;

/**
 * A class defined at run time (a datatype, a module): fields in declaration order and methods.
 */
public abstract class ADynamicClass implements IOpenClass {

	protected final String name;

	protected final Class instanceClass;

	protected final LinkedHashMap<String, IOpenField> fields = new LinkedHashMap<String, IOpenField>();

	protected final List<IOpenMethod> methodList = new ArrayList<IOpenMethod>();

	/**
	 * The schema is not kept.
	 */
	public ADynamicClass(IOpenSchema schema, String name, Class instanceClass) {
		this.name = name;
		this.instanceClass = instanceClass;
	}

	public String getName() {
		return name;
	}

	public Class getInstanceClass() {
		return instanceClass;
	}

	public void addField(IOpenField field) {
		// A field with an existing name replaces the old one but keeps its first position, since
		// LinkedHashMap keeps order on re-put.
		fields.put(field.getName(), field);
	}

	public IOpenField getField(String name) {
		return fields.get(name);
	}

	public Map<String, IOpenField> getFields() {
		return fields;
	}

	/**
	 * Replaces a method of the same name and parameter types.
	 */
	public void addMethod(IOpenMethod m) {
		IOpenClass[] types = m.getSignature().getParameterTypes();
		for (int i = 0; i < methodList.size(); i++) {
			IOpenMethod old = methodList.get(i);
			// Parameter types are compared element by element with equals, so the same types in a
			// different order add a new method.
			if (old.getName().equals(m.getName())
					&& java.util.Arrays.equals(old.getSignature().getParameterTypes(), types)) {
				methodList.set(i, m);
				return;
			}
		}
		methodList.add(m);
	}

	/**
	 * Null params: the first method of that name. Otherwise the closest method the argument types
	 * convert to.
	 */
	public IOpenMethod getMatchingMethod(String name, IOpenClass[] params) {
		IOpenMethod best = null;
		int bestCost = Integer.MAX_VALUE;
		for (IOpenMethod m : methodList) {
			if (!m.getName().equals(name)) {
				continue;
			}
			if (params == null) {
				return m;
			}
			int cost = JavaOpenClass.distance(params, m.getSignature().getParameterTypes());
			// Only a non-negative distance is accepted. On equal cost the earlier method stays,
			// because only a strictly smaller cost replaces it.
			if (cost >= 0 && cost < bestCost) {
				best = m;
				bestCost = cost;
			}
		}
		return best;
	}

	public Iterator<IOpenMethod> methods() {
		return methodList.iterator();
	}

	public abstract Object newInstance(IRuntimeEnv env);

	public IAggregateInfo getAggregateInfo() {
		return DynamicArrayAggregateInfo.aggregateInfo;
	}

	public boolean isAssignableFrom(IOpenClass c) {
		// Identity only: no other class, dynamic or Java, counts as assignable.
		return c == this;
	}

	public String toString() {
		return name;
	}
}
