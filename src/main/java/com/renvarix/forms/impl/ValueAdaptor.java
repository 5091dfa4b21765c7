package com.renvarix.forms.impl;

import com.renvarix.forms.gui.IDataModelAdaptor;
import com.renvarix.forms.gui.IDomainAdaptor;

/** 
 * Represents a trivial instance of a data model adaptor
 *
 */
public class ValueAdaptor implements IDataModelAdaptor{
    /**
     * Fixed at construction. acceptInput and validateInput ignore their input, so this adaptor
     * never changes its value.
     */
    String value;
    /**
     * Null until setDomainAdaptor is called. Nothing here derives one.
     */
    IDomainAdaptor domainAdaptor;
    /** 
     * Constructs an instance of the value of a primitive or String type
     * @param s String presentation of a value
     */
     public ValueAdaptor(String s){
        value = s;
    }
    
	/* @see com.renvarix.forms.gui.IDataModelAdaptor#acceptInput(String)
	 */
	public void acceptInput(String inputValue){}
    /**
     * Default implementation returns the same String value passed in the constructor 
     */
    public String getValue(){
        return value;
    }
        
    /**
     * Validates input
     * @param inputValue value from an input field 
     */
    public void validateInput(String inputValue){}
    
	/**
	 * Returns a domain adaptor
	 * @return a domain adaptor
	 */
	public IDomainAdaptor getDomainAdaptor(){
		return domainAdaptor;
	}
	
	/**
	 * Sets a domain adaptor
	 * @param adaptor a domain adaptor
	 */
	public void setDomainAdaptor(IDomainAdaptor adaptor){
		domainAdaptor = adaptor;
	}
}
