/*
 * Presents a DOM node as an IGUIComponent. Element nodes supply a name and other nodes supply a
 * string value, and children are wrapped on demand.
 */
package com.renvarix.forms.xls;

import com.renvarix.forms.gui.IAttributeList;
import com.renvarix.forms.gui.IComponentList;
import com.renvarix.forms.gui.IDataModelAdaptor;
import com.renvarix.forms.gui.IGUIComponent;
import com.renvarix.forms.gui.impl.AttributeList;
import com.renvarix.forms.gui.impl.ComponentList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeGUIComponent implements IGUIComponent
{
    Node node;
    IDataModelAdaptor adaptor;
    IAttributeList attributes;

    public NodeGUIComponent(Node node)
    {
        this.node = node;
    }

    public IAttributeList getAttributes()
    {
        // Attributes are read from the DOM once and then cached; a later setAttributes replaces
        // the cache without changing the node.
        if(attributes == null)
        {
            attributes = makeAttributes(node);
        }
        return attributes;
    }

    public static IAttributeList makeAttributes(Node node)
    {
        NamedNodeMap nnmap = node.getAttributes();
        // Non-element nodes such as text have no attribute map, so they yield null rather than an
        // empty list.
        if(nnmap == null)return null;
        AttributeList list = new AttributeList();
        for(int i = 0; i<nnmap.getLength();i++)
        {
            Node n = nnmap.item(i);
            list.put(n.getNodeName(),n.getNodeValue());
        }
        return list;
    }

    public IDataModelAdaptor getDataModelAdaptor()
    {
        return adaptor;
    }

    public String getName()
    {
        if(node.getNodeType()!=Node.ELEMENT_NODE) return null;
        return node.getNodeName();
    }

    public void setAttribute(String name, String value)
    {
      throw new UnsupportedOperationException();
    }

    /**
     * Builds a new list on every call and wraps every child node, text and whitespace nodes
     * included.
     */
    public IComponentList getChildren()
    {
        ComponentList cl = new ComponentList();
        NodeList nl = node.getChildNodes();
        int len = nl.getLength();
        for(int i=0;i<len;i++)
        {
            cl.addComponent(new NodeGUIComponent(nl.item(i)));
        }
        return cl;
    }


    public String getStringValue()
    {
        // Complements getName: elements return null here, while text-like nodes return their DOM
        // value.
        if(node.getNodeType()==Node.ELEMENT_NODE) return null;
        return node.getNodeValue();
    }

    public void setAttributes(IAttributeList list)
    {
       this.attributes = list;
    }

}
