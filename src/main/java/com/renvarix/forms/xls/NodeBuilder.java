/*
 * Emits the stored DOM node unchanged, evaluating nothing; each call returns a fresh
 * NodeGUIComponent over the same node.
 */
package com.renvarix.forms.xls;

import com.renvarix.forms.gui.IGUIComponent;

import org.openl.vm.IRuntimeEnv;
import org.w3c.dom.Node;

public class NodeBuilder implements ICellGUIComponentBuilder
{
    Node node;
    public NodeBuilder(Node node)
    {
        this.node = node;
    }
    public IGUIComponent buildComponent(Object target, Object[] params, IRuntimeEnv env)
    {
        return new NodeGUIComponent(node);
    }
}
