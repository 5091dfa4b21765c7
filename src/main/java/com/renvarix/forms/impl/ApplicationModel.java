package com.renvarix.forms.impl;

import com.renvarix.forms.IApplicationModel;
import com.renvarix.forms.IFormsRequest;
import com.renvarix.forms.IFormsSession;
import com.renvarix.forms.IView;
import com.renvarix.ruleengine.ExternalRules;
import com.renvarix.ruleengine.OpenRulesEngine;

import java.util.HashMap;

/** 
 * Basic implementation of an Application Model
 *
 */
public class ApplicationModel implements IApplicationModel {
    /**
     * The model never builds an engine itself. getOpenRulesEngine returns null until
     * setOpenRulesEngine is called.
     */
    private OpenRulesEngine engine = null;
    private ExternalRules externalRules = null;
    //the reference class for enabling using OpenL rule libraries
    Class appClass = null;
	public Class getAppClass() {
		return appClass;
	}

	public void setAppClass(Class appClass) {
		this.appClass = appClass;
	}

	public String getXlsMain() {
		return xlsMain;
	}

	public void setXlsMain(String xlsMain) {
		this.xlsMain = xlsMain;
	}

	//the URL of the xls for the model
    String xlsMain;
    
    /** 
     * Associates a rule engine with an application model.
     * @param engine an initialized OpenRules Engine
     */
    public void setOpenRulesEngine(OpenRulesEngine engine){
        this.engine = engine;
    }
    
    /**
     * Returns a rule engine associated with an application model.
     * @return a rule engine associated with an application model
     */
    public OpenRulesEngine getOpenRulesEngine(){
        return this.engine;
    }
    
	/**
	 * Returns no view here. Only subclasses that override this produce one.
	 */
	public IView updateView(IFormsRequest request, IFormsSession session , Object[] params){
	    return null;
	}
    
    /**
     * Validates a view
     * @param oldView a current view to validate
     * @return a validated view
     */
	public IView validateView(IView oldView, IFormsRequest request, IFormsSession session){
	    return null;
	}

    /**
     * Returns information whether the main method controls body only. If the method controls the entire
     * html page, then <form> tags should be provided. If it controls just a body, then
     * main form tags for html model should be provided by the framework.
     * @return true if controls body only
     */
	public boolean controlsBodyOnly(){
	    // The base model always reports body-only, so the framework supplies the form tags around
	    // the content.
	    return true;
	}
	/**
	 * No-op, because this class caches nothing derived from a model URL.
	 */
	public void restartModel(String modelURL){}
	
	/**
	 * Created once per model and never replaced, so every caller of getMap reads and writes the
	 * same map for the model's lifetime.
	 */
	HashMap map = new HashMap();

	/**
	 * Returns a session scope map shared among all model's rules
	 * @return a map 
	 */
	public HashMap getMap() {
		return map;
	}

  /**
   * Returns the externalRules associated with this session
   * @return the externalRules associated with this session
   */
  public final ExternalRules getExternalRules() {
    return externalRules;
  }

  /**
   * Sets the external rules that may be invoked from rules in spreadsheets.
   * @param externalRules the external rules that may be invoked from rules in spreadsheets
   */
  public final void setExternalRules(ExternalRules externalRules) {
    this.externalRules = externalRules;
  }
}
