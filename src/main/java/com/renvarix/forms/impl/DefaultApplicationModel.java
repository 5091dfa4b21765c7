package com.renvarix.forms.impl;

import com.renvarix.forms.IFormsRequest;
import com.renvarix.forms.IFormsSession;
import com.renvarix.forms.IView;
import com.renvarix.forms.gui.IGUIComponent;
import com.renvarix.forms.gui.impl.ComponentList;
import com.renvarix.forms.gui.impl.GUIComponent;
import com.renvarix.lang.xls.PropertiesLocator;
import com.renvarix.ruleengine.OpenRulesEngine;

import org.openl.util.Log;

/** 
 * Implementation of an Application Model based upon HTML files
 * with validation and action events.
 *
 */
public class DefaultApplicationModel extends ApplicationModel{
	//controlsBodyOnly is true if <body> is used as the main method of the main xls,
	//meaning 'body', as a main method controls only body without form tags
	boolean controlsBodyOnly = false;
    //Rule engine for xls with html models
    protected OpenRulesEngine engine = null;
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
        // Builds the engine lazily on first access. An existing engine is reused.
        if(engine == null)makeEngine(false);
        return this.engine;
    }
    
    
	/** Constructs a view as tree of GUI components
	 * @param request an initialized request
	 * @param session session associated with the view
	 * @param params business objects passed to the rules
	 * @return view constructed by the rules
	 */
	public IView updateView(IFormsRequest request, IFormsSession session , Object[] params){
	    // A new View is made on every call, and its top component is rebuilt by running the rules
	    // with params.
	    View view = new View();
	    
	    //bulid top component from Excel rules
	    view.setTopComponent(getTopComponent(params));
	    
	    return view;
	}
	
   String modelURL = null;
   String modelName;
   private static final String DEFAULT_XLS_MAIN_NAME = "TestVacationDays.xls";
   static final String XLS_PROPERTY_FILE_NAME = "com/renvarix/com.renvarix.properties";
   static final String XLS_FORMS_MAIN_NAME = "com.renvarix.forms.main";
   static final String XLS_HTML_METHOD_NAME = "html";
   static final String XLS_BODY_METHOD_NAME = "body";
   
	/**
	 * Resolution order is: explicit modelURL, then the property file, then the default name. The
	 * result is cached in modelURL, so the property file is read again only after restartModel
	 * clears modelName.
	 */
	public String getModelURL(){
	   // If URL for the application model was specified we should use it
	   if(modelURL != null) return modelURL;
	   // If model name can be retrieved from the property file
	   if(modelName == null){
	      modelName = PropertiesLocator.findPropertyValue(XLS_FORMS_MAIN_NAME, XLS_PROPERTY_FILE_NAME);
	      if(modelName == null){
	          // A missing property falls back to the default workbook name and is only logged, not
	          // raised.
	          modelName= DEFAULT_XLS_MAIN_NAME;
	          Log.info("Can not find property: " + XLS_FORMS_MAIN_NAME + 
	                  ". Expected to be in file: " + XLS_PROPERTY_FILE_NAME + ". Try: " + DEFAULT_XLS_MAIN_NAME);
	      }
	   }
	   // Return the name of the model
	   modelURL  = modelName;
	   return modelURL;
	}
    private IGUIComponent getTopComponent(Object[] params){
    	makeEngine(false);
	    // Body-only rules output is wrapped in a POST form with action ".", so submitted input
	    // goes back to the same path.
	    if(controlsBodyOnly){
	        GUIComponent form = GUIComponent.makeComponent(new String[] {"form",null,"method","post","action","."});   
	        ComponentList cl = new ComponentList();
	        cl.addComponent(xlsTopComponent(params));
	        form.setChildren(cl);
	        return form;
	    }
	    return xlsTopComponent(params);
    }
	
	/**
	 * restart forces a new engine. Otherwise an existing engine is kept and nothing is rebuilt.
	 */
	protected void makeEngine(boolean restart){
		if(restart || engine == null){
		    // The flag is true while the engine is built. If the constructor throws,
		    // controlsBodyOnly stays true.
		    controlsBodyOnly = true;
		    String xlsFileName = getXlsMain();
		    Class appClass = getAppClass();
		    if(appClass != null) // the App class is optionally used for Java interop
		    	engine = new OpenRulesEngine(xlsFileName, appClass, getExternalRules());
		    else
		    	engine = new OpenRulesEngine(xlsFileName, getClass(), getExternalRules());
		    controlsBodyOnly = false;
			//prepare or setup one of two levels: main 'html' or 'body'
    		if(engine.getMethodName() == null){
    			try{
    				Log.info("Use <html> as the main method");
    				engine.checkAndSetRuleMethod(XLS_HTML_METHOD_NAME);
    				engine.setMethod(XLS_HTML_METHOD_NAME);
    			}catch(Throwable t){
    				controlsBodyOnly = true;
    				Log.info("Use <body> as the main method");
    				engine.setMethod(XLS_BODY_METHOD_NAME);
    			}
    		}
		}
	}
	
	private IGUIComponent xlsTopComponent(Object[] params){
		makeEngine(false);
		// The cast requires the main rule method to return an IGUIComponent. Any other result type
		// throws ClassCastException.
		return (IGUIComponent)engine.run(params);
	}
	
	public boolean controlsBodyOnly(){
		// Engine build errors are swallowed so callers always get a flag. After a failed build,
		// the flag reads true.
		try{
			makeEngine(false);
		}catch(Throwable t){
			//there might be errors in evaluating the name of the model
		}
		return controlsBodyOnly;
	}
	
	public void restartModel(String modelName){
        Log.info("RESTART Application Model");
	    // A null name keeps the current model name. Either way the engine is dropped and rebuilt
	    // on next use.
	    if(modelName != null){
	        this.modelName = modelName;
	        setXlsMain(modelName);
	        this.modelURL = null;
	    }
	    this.engine = null;
	}

}
