/*
 * Compiles a DOM tree into a matching tree of component builders, then evaluates that tree at
 * runtime into nested GUIComponents. makeStructuredlBuilder chooses a builder for each element by
 * its tag: F gives a field builder, C gives a code builder, and any other tag gives a named
 * container. Child elements recurse, while non-blank text goes to buildTextNode, which each
 * subclass overrides. buildComponent then calls the child builders in document order, passing each
 * the same target, parameters and environment.
 */
package com.renvarix.forms.xls;

import com.renvarix.forms.gui.IGUIComponent;
import com.renvarix.forms.gui.impl.ComponentList;
import com.renvarix.forms.gui.impl.GUIComponent;

import java.util.Vector;

import org.openl.IOpenSourceCodeModule;
import org.openl.OpenlToolAdaptor;
import org.openl.syntax.impl.StringSourceCodeModule;
import org.openl.syntax.impl.SyntaxError;
import org.openl.vm.IRuntimeEnv;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StructuredBuilder implements ICellGUIComponentBuilder
{
    String name;
    AttributeListHolder attrs;
    Vector builders;
    public static final String CODE_TAG="C";
    public static final String FIELD_TAG="F";

    public StructuredBuilder(String name)
    {
        this.name = name;
    }

    /**
     * Creates the list lazily, so a node with no element children and no non-blank text keeps
     * builders null.
     */
    void addBuilder(ICellGUIComponentBuilder b)
    {
        if(builders == null)builders = new Vector();
        builders.add(b);
    }

    /**
     * In a plain container, text is kept literally as a DOM node; only the F and C subclasses
     * compile it.
     */
    public ICellGUIComponentBuilder buildTextNode( Node node,Node textNode, IOpenSourceCodeModule src, OpenlToolAdaptor op)throws SyntaxError
    {
        return new NodeBuilder(textNode);
    }

    public IGUIComponent buildComponent(Object target, Object[] params, IRuntimeEnv env)
    {
        GUIComponent gc = new GUIComponent();
        gc.setName(name);
        if(attrs !=null)
            gc.setAttributes(attrs.makeAttributes(target,params,env));
        ComponentList cl = new ComponentList();
        // With no builders, the component is returned without a children list.
        if(builders == null) return gc;
        int len = builders.size();
        for(int i=0;i<len;i++)
        {
            ICellGUIComponentBuilder b = (ICellGUIComponentBuilder)builders.get(i);
            cl.addComponent(b.buildComponent(target,params,env));
        }
        gc.setChildren(cl);
        return gc;
    }

    public static ICellGUIComponentBuilder makeStructuredlBuilder(Node node,
                                                                  IOpenSourceCodeModule src,
                                                                  OpenlToolAdaptor op,
                                                                  AttributeListHolder extProperties)throws SyntaxError
    {
       String tag = node.getNodeName();
       StructuredBuilder sb = null;
        if(FIELD_TAG.equals(tag))
            sb =new StructuredFieldBuilder(node);
        else if(CODE_TAG.equals(tag))
        {
            sb =new StructuredCodeBuilder();
        }
        else sb = new StructuredBuilder(tag);
        // Attributes come from the element itself, and extProperties are then merged in; recursive
        // calls pass null, so external properties reach only the root element.
        sb.attrs = AttributeListHolder.makeAttributes(node,src,op);
        sb.attrs = AttributeListHolder.merge(sb.attrs, extProperties);
        NodeList nl = node.getChildNodes();
        if(nl == null)return sb;
        for(int i = 0;i<nl.getLength();i++)
        {
          Node xn = nl.item(i);
          // Element children recurse; other nodes are kept only when their text has non-whitespace
          // characters, so indentation between tags produces no builders.
          if(xn.getNodeType()==Node.ELEMENT_NODE)
          {
              sb.addBuilder(makeStructuredlBuilder(nl.item(i),src,op,null));
          }
          else
          {
              String text = xn.getNodeValue();
              if(text!=null && text.trim().length()>0)
                  sb.addBuilder(sb.buildTextNode(node,xn,src,op));
          }
        }
        return sb;
    }

    /**
     * True when the node or any descendant has tag C or F, found by a depth-first search that
     * stops at the first match.
     */
    static boolean hasFormsElements(Node node)
    {
        String tag = node.getNodeName();
        if(isTagSpecial(tag))return true;
        NodeList nl = node.getChildNodes();
        if(nl == null)return false;
        for(int i = 0;i<nl.getLength();i++)
            if(hasFormsElements(nl.item(i)))
                return true;
        return false;
    }

    private static boolean isTagSpecial(String tag)
    {
        for(int i =0; i<specialTags.length;i++)
            if(specialTags[i].equals(tag))return true;
        return false;
    }
    static final String[] specialTags = {CODE_TAG, FIELD_TAG};

    static class StructuredFieldBuilder extends StructuredBuilder
    {
        Node fieldNode;
        public StructuredFieldBuilder(Node fieldNode)
        {
            super(null);
            this.fieldNode = fieldNode;
        }
        public ICellGUIComponentBuilder buildTextNode( Node node, Node textNode,IOpenSourceCodeModule src, OpenlToolAdaptor op)throws SyntaxError
        {
            // The field text is compiled as a separate source that carries the enclosing source's
            // URI; the field's attributes come from the F element alone, without extProperties.
            StringSourceCodeModule src2 =  new StringSourceCodeModule(textNode.getNodeValue(), src.getUri(0));
            FieldCellBuilder fb = FieldCellBuilder.makeBuilder(src2,op,null);
            fb.attrs = AttributeListHolder.makeAttributes(node, src, op);
            return fb;
        }


    }

    static class StructuredCodeBuilder extends StructuredBuilder
    {
        public StructuredCodeBuilder()
        {
            super(null);
        }
        public ICellGUIComponentBuilder buildTextNode( Node node, Node textNode,IOpenSourceCodeModule src,OpenlToolAdaptor op)
        {
            // Each text run under a C element becomes a separately compiled method, and its
            // component gets the C element's merged attributes.
            StringSourceCodeModule src2 =  new StringSourceCodeModule(textNode.getNodeValue(), src.getUri(0));
            MethodCellBuilder mb = MethodCellBuilder.makeMethodBuilder(src2,op,null);
            mb.attrs = attrs;
            return mb;
        }
    }
}
