package com.renvarix.forms.xls;

import com.renvarix.forms.gui.IGUIComponent;

import org.openl.vm.IRuntimeEnv;

/**
 * Builds the component of one layout cell each time the layout method runs.
 */
public interface ICellGUIComponentBuilder
{
    /**
     * @param target the module instance
     * @param params the arguments of the layout method
     */
    IGUIComponent buildComponent(Object target, Object[] params, IRuntimeEnv env);
}
