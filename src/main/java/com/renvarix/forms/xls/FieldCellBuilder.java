/*
 * Builds an editable input component bound to a field expression in a rule table cell. makeBuilder
 * compiles the cell text into a getter, an optional domain method and a setter whose header adds
 * one value parameter. It also picks a string convertor for the field type. Each buildComponent
 * call evaluates the attribute holder and wraps the target, parameters and environment in a
 * FieldValueModel. That model reads the field through the getter, writes user input back through
 * the setter and builds a domain adaptor for choice lists.
 */
package com.renvarix.forms.xls;

import com.renvarix.data.IString2DataConvertor;
import com.renvarix.data.String2DataConvertorFactory;
import com.renvarix.forms.gui.IAttributeList;
import com.renvarix.forms.gui.IDataModelAdaptor;
import com.renvarix.forms.gui.IDomainAdaptor;
import com.renvarix.forms.gui.IGUIComponent;
import com.renvarix.forms.gui.impl.DomainAdaptors;
import com.renvarix.forms.gui.impl.GUIComponent;

import org.openl.IOpenSourceCodeModule;
import org.openl.OpenlToolAdaptor;
import org.openl.syntax.SyntaxErrorException;
import org.openl.syntax.impl.StringSourceCodeModule;
import org.openl.syntax.impl.SyntaxError;
import org.openl.types.IOpenClass;
import org.openl.types.IOpenMethod;
import org.openl.types.IOpenMethodHeader;
import org.openl.types.IParameterDeclaration;
import org.openl.types.impl.CompositeMethod;
import org.openl.types.impl.MethodSignature;
import org.openl.types.impl.OpenMethodHeader;
import org.openl.types.impl.ParameterDeclaration;
import org.openl.types.java.JavaOpenClass;
import org.openl.util.ArrayTool;
import org.openl.util.StringTool;
import org.openl.vm.IRuntimeEnv;

/**
 * Displays a cell value or provide an editing component for editing this value
 * 
 */
class FieldCellBuilder implements ICellGUIComponentBuilder {
	private static final char START_BRACKET = '[';
	private static final char END_BRACKET = ']';
    private static final char START_BRACE = '{';
    private static final char END_BRACE = '}';
	
	// get and set methods for a field
    IOpenMethod getMethod;
    IOpenMethod setMethod;
    IString2DataConvertor convertor;
   	AttributeListHolder attrs;
   	IOpenMethod domainAdaptorMethod;
    /**
     * Name of the extra parameter that carries the new value into the setter.
     */
    static final String VALUE_PARAM_NAME = "p0";

	public IGUIComponent buildComponent(Object target, Object[] params, IRuntimeEnv env) {
		GUIComponent gc = new GUIComponent();
		gc.setName("input");
		IAttributeList attrList = attrs == null ?  null : attrs.makeAttributes(target, params, env);
		gc.setAttributes(attrList);
		// The optional _format attribute is passed to the convertor both when formatting output
		// and when parsing input.
		String format = attrList == null ?  null : attrList.get("_format");
		gc.setDataModelAdaptor(new FieldValueModel(target, params, env, format));
		return gc;
	}
	
	class FieldValueModel implements IDataModelAdaptor {
		Object target;
		Object[] params;
		IRuntimeEnv env;
		String format;
		IDomainAdaptor domainAdaptor;
		
		public IDomainAdaptor getDomainAdaptor(){
			if(domainAdaptor != null) return domainAdaptor;
			if(domainAdaptorMethod == null) return null;
			Object res = domainAdaptorMethod.invoke(target, params, env);
			if(res instanceof IDomainAdaptor){
				domainAdaptor = (IDomainAdaptor)res;
			}
			// The domain result may be a single String, a String array or a two-dimensional String
			// array. A single String with no ';' is split on commas, so "Low,High" gives two
			// choices, while "1,Low;2,High" is split into rows on ';' and columns on ','.
			int dimension = ArrayTool.dimensionOfArray(res, String.class);
			switch(dimension){
			case 0:
				String s = (String)res;
				if(s.indexOf(';') < 0 ){
					String[] ary = StringTool.tokenize(s, ",");
					domainAdaptor = DomainAdaptors.fromArray(ary);
				}else{
					String[][] ary = StringTool.tokenize2(s, ";", ",");
					domainAdaptor = DomainAdaptors.fromArray2(ary);
				}
				break;
			case 1:
				domainAdaptor = DomainAdaptors.fromArray((String[])res);
				break;
			case 2:
				domainAdaptor = DomainAdaptors.fromArray2((String[][])res);
			}
			return domainAdaptor;
		}
		
		public void setDomainAdaptor(IDomainAdaptor domainAdaptor){
			this.domainAdaptor = domainAdaptor;
		}
		
		public void acceptInput(String inputValue) {
			// The parsed input is appended after the existing parameters, so it lands in the p0
			// slot that makeBuilder added to the setter signature.
			Object[] newParams = (Object[])ArrayTool.add(params, inputParam(inputValue));
			setMethod.invoke(target, newParams, env);
		}
		
		protected Object inputParam(String inputValue){
			// Without a convertor the raw String is passed on, which matches the String-typed p0
			// used for explicit setter code or for String fields.
			return convertor == null ? inputValue : convertor.parse(inputValue, format);
		}

		public FieldValueModel(Object target, Object[] params,
				IRuntimeEnv env, String format) {
			this.target = target;
			this.params = params;
			this.env = env;
			this.format = format;
		}
		public String getValue() {
			Object res = getMethod.invoke(target, params, env);
			// A null field value yields null rather than the text "null".
			if (res == null) return null;
			return convertor == null ? String.valueOf(res) : convertor.format(res, format);
		}
		public void validateInput(String inputValue) {}
	}

	public static FieldCellBuilder makeBuilder(IOpenSourceCodeModule src, OpenlToolAdaptor op, AttributeListHolder attrs) throws SyntaxError {
		// The trimmed code must be non-empty because its first character selects the form.
		String code = src.getCode().trim();
		String[] codes = null;
		if (code.charAt(0) == START_BRACKET) {
			// A bracketed or braced form is opened into parts: codes[0] is the getter expression,
			// codes[1] an optional domain expression and codes[2] optional setter code. Plain text
			// is treated as a getter alone.
			codes = StringTool.openBrackets(code,START_BRACKET,END_BRACKET," ");
		} else if(code.charAt(0) == START_BRACE){
            codes = StringTool.openBrackets(code,START_BRACE,END_BRACE," ");
        }else{
			codes = new String[]{code, "", ""};
		}
		StringSourceCodeModule getSrc = new StringSourceCodeModule(codes[0], src.getUri(0));
		CompositeMethod getMethod = op.makeMethod(getSrc);
        CompositeMethod domainMethod = null;
		
        if(codes.length > 1 && codes[1].length() > 0){
            StringSourceCodeModule domainSrc = new StringSourceCodeModule(codes[1], src.getUri(0));
            domainMethod = op.makeMethod(domainSrc);
        }
        
		CompositeMethod setMethod = null;
		String setCode = null;
		
		
		IOpenClass fieldType = null;
		IString2DataConvertor convertor = null;
		
		// Explicit setter code receives the input as a String, so no convertor is chosen.
		if(codes.length > 2 && codes[2].length() > 0){
			setCode = codes[2];
			fieldType = JavaOpenClass.STRING;
		}else{
			// Otherwise the field type is inferred from the compiled getter, and the setter is
			// synthesized as an assignment. For example, getter text customer.age becomes
			// customer.age = p0, with p0 typed like age and a convertor for its class.
			fieldType = getMethod.getMethodBodyBoundNode().getType();
			Class fieldClass = fieldType.getInstanceClass();
			convertor = fieldClass == String.class ? null : String2DataConvertorFactory.getConvertor(fieldClass);
			setCode = codes[0];
			setCode += " = " + VALUE_PARAM_NAME;
		}
		IOpenMethodHeader header = op.getHeader();
		MethodSignature signature = new MethodSignature(header.getSignature());
		MethodSignature mergedSignature =signature.merge(new IParameterDeclaration[]{
				 new ParameterDeclaration(fieldType, VALUE_PARAM_NAME)
		});
		// The setter keeps the name and declaring class of the current header, but it returns void
		// and takes the original parameters plus p0.
		IOpenMethodHeader setHeader = new OpenMethodHeader(header.getName(), JavaOpenClass.VOID, mergedSignature, header.getDeclaringClass());
		StringSourceCodeModule setSrc = new StringSourceCodeModule(setCode, src.getUri(0));
		try{
		    setMethod = op.makeMethod(setSrc, setHeader);
		}catch(SyntaxErrorException se){
		    throw se;
		}
		return new FieldCellBuilder(getMethod, setMethod, convertor, domainMethod, attrs);
	}

	public FieldCellBuilder(IOpenMethod getMethod, IOpenMethod setMethod, IString2DataConvertor convertor, IOpenMethod domainAdaptorMethod, AttributeListHolder attrs) {
		super();
		this.getMethod = getMethod;
		this.setMethod = setMethod;
		this.convertor = convertor;
		this.domainAdaptorMethod = domainAdaptorMethod;
		this.attrs = attrs;
	}
}
