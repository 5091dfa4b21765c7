/*
 * Turns the attributes of an element into a list whose values may be computed at run time. An
 * attribute value starting with '{' is compiled through the OpenL tool adaptor into a method
 * stored at the same index as the attribute. Other values stay as literal text. The static
 * factories build a holder from a DOM node or from an existing list, and merge combines two
 * holders. The instance makeAttributes later evaluates the compiled methods against a target,
 * parameters and runtime environment to produce the final list.
 */
package com.renvarix.forms.xls;

import com.renvarix.forms.gui.IAttribute;
import com.renvarix.forms.gui.IAttributeList;
import com.renvarix.forms.gui.impl.AttributeList;

import java.util.Vector;

import org.openl.IOpenSourceCodeModule;
import org.openl.OpenlToolAdaptor;
import org.openl.syntax.impl.StringSourceCodeModule;
import org.openl.types.IOpenMethod;
import org.openl.types.impl.CompositeMethod;
import org.openl.util.StringTool;
import org.openl.vm.IRuntimeEnv;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AttributeListHolder{
    /**
     * Attributes as read from the source, including the raw brace text of computed ones.
     */
    IAttributeList srcList;
    /**
     * Runs parallel to srcList: entry i holds the compiled method for attribute i, or null for a
     * literal value. The whole array is null when no attribute is computed.
     */
    IOpenMethod[] methods;
    private static final char START_BRACE = '{';
    private static final char END_BRACE = '}';
    
    
    IAttributeList makeAttributes(Object target, Object[] params, IRuntimeEnv env){
        // With nothing to compute, the source list itself is returned rather than a copy, so every
        // caller shares it.
        if(methods == null) return srcList;
        AttributeList list = new AttributeList();
        for(int i = 0; i < methods.length; i++){
            if(methods[i] == null){
                list.add(srcList.getAttribute(i));
            }else{
                Object o = methods[i].invoke(target, params, env);
                // A computed value of null leaves the attribute out of the result. Any other value
                // is stored as its String.valueOf text, so an Integer 5 becomes "5".
                if(o != null) list.put(srcList.getAttribute(i).getName(), String.valueOf(o));
            }
        }
        return list;
    }
    
    public static AttributeListHolder makeAttributes(Node node, IOpenSourceCodeModule src, OpenlToolAdaptor op){
        NamedNodeMap nnmap = node.getAttributes();
        // Returns null rather than an empty holder when the node has no attributes.
        if(nnmap == null ) return null;
        int len = nnmap.getLength();
        if(len == 0) return null;
        IOpenMethod[] methods = null;
        AttributeList list = new AttributeList();
        for(int i = 0; i < len; i++){
            Node n = nnmap.item(i);
            String nodeValue = n.getNodeValue();
            list.put(n.getNodeName(), nodeValue);
            if(nodeValue.length() > 0 && nodeValue.charAt(0) == START_BRACE){
                // Only codes[0] becomes the method source. The source URI keeps compile errors
                // tied to the module the attribute came from.
                String[] codes = StringTool.openBrackets(nodeValue,START_BRACE,END_BRACE,"");
                StringSourceCodeModule codeModule = new StringSourceCodeModule(codes[0], src.getUri(0));
                CompositeMethod getMethod = op.makeMethod(codeModule);
                // Allocated lazily but with the full attribute count, so method indices line up
                // with attribute positions.
                if(methods == null) methods = new IOpenMethod[len];
                methods[i] = getMethod;
            } 
        }
        return new AttributeListHolder(list, methods);
    }

    public AttributeListHolder(AttributeList list, IOpenMethod[] methods){
        srcList = list;
        this.methods = methods;
    }
    
    public static AttributeListHolder makeAttributes(AttributeList list, Vector sources, OpenlToolAdaptor op){
        IOpenMethod[] methods = null;
        int len = list.size();
        for(int i = 0; i < len; i++){
            String nodeValue = list.getAttribute(i).getValue();
            if(nodeValue.length() > 0 && nodeValue.charAt(0) == START_BRACE){
                String[] codes = StringTool.openBrackets(nodeValue,START_BRACE,END_BRACE,"");
                // sources is read by the same index as the list, so it must hold one source module
                // for each attribute.
                StringSourceCodeModule codeModule = new StringSourceCodeModule(codes[0], 
                        ((IOpenSourceCodeModule)sources.get(i)).getUri(0));
                CompositeMethod getMethod = op.makeMethod(codeModule);
                if(methods == null) methods = new IOpenMethod[len];
                methods[i] = getMethod;
            } 
        }
        return new AttributeListHolder(list, methods);
    }
    
    public static AttributeListHolder merge(AttributeListHolder h1, AttributeListHolder h2){
        if(h1 == null) return h2;
        if(h2 == null) return h1;
        // Attributes of h1 come first and win on name clashes. An h2 attribute is added, together
        // with its method, only when h1 has no attribute of that name.
        AttributeList newList = new AttributeList(h1.srcList.size() + h2.srcList.size());
        Vector methods = new Vector();
        boolean hasMethods = false;
        for(int i = 0; i < h1.srcList.size(); i++){
            IAttribute attr = h1.srcList.getAttribute(i);
            newList.put(attr.getName(), attr.getValue());
            IOpenMethod m = h1.methods == null ? null : h1.methods[i];
            hasMethods = hasMethods || m != null;
            methods.add(m);
        }
        for(int i = 0; i < h2.srcList.size(); i++){
            IAttribute attr = h2.srcList.getAttribute(i);
            int idx = newList.findIndex(attr.getName());
            if(idx < 0){
                newList.put(attr.getName(), attr.getValue());
                IOpenMethod m = h2.methods == null ? null : h2.methods[i];
                hasMethods = hasMethods || m != null;
                methods.add(m);
            }
        }
        // Keeps the rule that a holder with only literal values has a null method array.
        IOpenMethod[] om = hasMethods ? (IOpenMethod[])methods.toArray(new IOpenMethod[methods.size()]) : null;
        return new AttributeListHolder(newList, om);
    }
}
