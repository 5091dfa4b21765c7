/*
 * Turns a compiled cell expression into a GUI component at runtime: component results pass
 * through, and any other value is wrapped as text.
 */
package com.renvarix.forms.xls;

import com.renvarix.forms.gui.IGUIComponent;
import com.renvarix.forms.gui.impl.AttributeList;
import com.renvarix.forms.gui.impl.GUIComponent;
import com.renvarix.forms.impl.ValueAdaptor;

import org.openl.IOpenSourceCodeModule;
import org.openl.OpenlToolAdaptor;
import org.openl.types.IOpenMethod;
import org.openl.vm.IRuntimeEnv;

class MethodCellBuilder implements ICellGUIComponentBuilder
{
    IOpenMethod method;
    AttributeListHolder attrs;

    public IGUIComponent buildComponent(Object target, Object[] params, IRuntimeEnv env)
    {
       Object res = method.invoke(target,params,env);
       // A component result keeps its own attributes, merged with this cell's evaluated
       // attributes; callers assign attrs after construction.
       if(res instanceof IGUIComponent)
       {
           IGUIComponent gc =(IGUIComponent)res;
           gc.setAttributes(AttributeList.merge(gc.getAttributes(),
                   attrs==null?null:attrs.makeAttributes(target, params, env)));
           return gc;
       }
       // Any other result becomes a plain text component, so null shows as an empty string and 42
       // shows as "42".
       if(res == null)res ="";
       GUIComponent gc = new GUIComponent();
       gc.setDataModelAdaptor(new ValueAdaptor(String.valueOf(res)));
       return gc;
    }

    public static MethodCellBuilder makeMethodBuilder(IOpenSourceCodeModule src,OpenlToolAdaptor op,AttributeListHolder attrs)
    {
        MethodCellBuilder cmb = new MethodCellBuilder();
        cmb.method = op.makeMethod(src);
        return cmb;
    }

}
