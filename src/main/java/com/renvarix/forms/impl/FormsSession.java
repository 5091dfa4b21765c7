package com.renvarix.forms.impl;

import com.renvarix.forms.IApplicationModel;
import com.renvarix.forms.IFormsSession;
import com.renvarix.ruleengine.ExternalRules;

/** 
 * Basic implementation of a Forms Session as a collection of user's actions
 * within a specific context.
 *
 */
public class FormsSession implements IFormsSession{
    public static final String APP_MODEL = "com.renvarix.forms.applicationmodel";
    /**
     * Constructs a Forms Session.
     * @param xlsMain the URL of the main xls
     * @param appClass the reference class for enabling using OpenL rule libraries
     */
    public FormsSession(String xlsMain, Class appClass, ExternalRules externalRules){
        // Must run first: it assigns applicationModel, which the next two lines use. It always
        // assigns either the named model or an ErrorApplicationModel.
        initialize(appClass, externalRules);
        applicationModel.setXlsMain(xlsMain);
        applicationModel.setExternalRules(externalRules);
    }
    IApplicationModel applicationModel;
    /**
     * Application Model class used when the APP_MODEL system property is not set.
     */
    public final static String DEFAULT_APPLICATION_MODEL = "com.renvarix.forms.impl.DefaultApplicationModel";
    // Initializes the Application Model using the class named by the APP_MODEL system property
    protected void initialize(Class appClass, ExternalRules externalRules){
        // The system property selects the model class. The class needs a public no-argument
        // constructor and must implement IApplicationModel.
        String className = System.getProperty(APP_MODEL);
        if(className == null)className = DEFAULT_APPLICATION_MODEL;
        Class appModelClass = null;
        try{
            appModelClass = Class.forName(className);
        }catch(Exception e){
            // A missing class installs an error model instead of throwing, so the session still
            // has a model.
            applicationModel = new ErrorApplicationModel("Class not found: " + className);
            return;
        }
        try{
            // A failed instantiation or a class that is not an IApplicationModel also ends in an
            // error model.
            applicationModel = (IApplicationModel)appModelClass.newInstance();
            // appClass is set only when given, so the model otherwise keeps its own default.
            if(appClass != null) applicationModel.setAppClass(appClass);
        }catch(Exception ex){
            applicationModel = new ErrorApplicationModel("Error initializing application model: " + ex.getMessage());
        }
    }
    
    /**
     * Returns an underlying Application Model
     * @return an underlying Application Model
     */
    public IApplicationModel getApplicationModel(){
        return applicationModel;
    }
    
    public boolean controlsBodyOnly(){
        return applicationModel.controlsBodyOnly();
    }
    
    public void restartModel(String modelURL){
        applicationModel.restartModel(modelURL);
    }
}
