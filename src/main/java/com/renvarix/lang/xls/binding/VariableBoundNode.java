/*
 * Binds a variable table as a writable field of the module. addTo adds the field and finalizeBind
 * does nothing, so the field is usable once added. The node gives no runtime value, and its type
 * is the field's type.
 */
package com.renvarix.lang.xls.binding;

import com.renvarix.lang.xls.syntax.XlsTableSyntaxNode;

import org.openl.binding.IBindingContext;
import org.openl.binding.IBoundNode;
import org.openl.binding.IMemberBoundNode;
import org.openl.binding.OpenLRuntimeException;
import org.openl.binding.impl.ABoundNode;
import org.openl.binding.impl.module.ModuleOpenClass;
import org.openl.types.IOpenClass;
import org.openl.types.IOpenField;
import org.openl.types.impl.AOpenField;
import org.openl.types.impl.DynamicObject;
import org.openl.vm.IRuntimeEnv;

public class VariableBoundNode extends ABoundNode implements IMemberBoundNode {

	protected IOpenField field;

	/**
	 * Keeps each value in the DynamicObject target under the field name, with the value read from
	 * the table as a fallback.
	 */
	static class VariableOpenField extends AOpenField {

		protected Object initialValue;

		public VariableOpenField(String name, IOpenClass type, Object value) {
			super(name, type);
			this.initialValue = value;
		}

		public Object get(Object target, IRuntimeEnv env) {
			// The target must be a DynamicObject, or the cast fails.
			Object data = ((DynamicObject) target).getFieldValue(name);
			// A stored null is replaced by the initial value and written back. For example, with
			// an initial value of 5, setting null and then reading returns 5 again, so the field
			// cannot stay null unless its initial value is null.
			if (data == null) {
				data = initialValue;
				((DynamicObject) target).setFieldValue(name,data);
			}
			return data;
		}

		public void set(Object target, Object value, IRuntimeEnv env) {
			((DynamicObject) target).setFieldValue(name, value);
		}

		public boolean isWritable() {
			return true;
		}
	}

	public VariableBoundNode(XlsTableSyntaxNode dtNode, String name,
			IOpenClass type, Object value) {
		super(dtNode, IBoundNode.EMPTY);
		field = new VariableOpenField(name, type, value);
	}

	public void addTo(ModuleOpenClass openClass) {
		openClass.addField(field);
	}

	public Object evaluateRuntime(IRuntimeEnv env) throws OpenLRuntimeException {
		return null;
	}

	public void finalizeBind(IBindingContext cxt) throws Exception {
	}

	public IOpenClass getType() {
		return field.getType();
	}

}
