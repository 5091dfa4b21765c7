/*
 * Dynamic class for types declared in Datatype tables: every new instance is a DynamicObject tied
 * to this class, and arrays of the type use the shared dynamic-array aggregate info.
 */
package com.renvarix.lang.xls.types;

import org.openl.types.IAggregateInfo;
import org.openl.types.IOpenSchema;
import org.openl.types.impl.ADynamicClass;
import org.openl.types.impl.DynamicArrayAggregateInfo;
import org.openl.types.impl.DynamicObject;
import org.openl.vm.IRuntimeEnv;

/**
 * OpenClass for the datatypes defined by Datatype table.
 *
 */
public class DatatypeOpenClass extends ADynamicClass {
	public Object newInstance(IRuntimeEnv env) {
		return new DynamicObject(this);
	};

	public DatatypeOpenClass(IOpenSchema schema, String name) {
		super(schema, name, DynamicObject.class);
	}

	public IAggregateInfo getAggregateInfo() {
		return DynamicArrayAggregateInfo.aggregateInfo;
	}


}
