package com.renvarix.forms.impl;

import com.renvarix.forms.IView;
import com.renvarix.forms.gui.IGUIComponent;

/** 
 * Implementation of a view as a tree of GUI components
 *
 */
public class View implements IView {
    /**
     * Null until setTopComponent is called. updateView stores whatever the rules return, including
     * null.
     */
    IGUIComponent topComponent;
    /** 
     * Returns a top GUI component of the view
     * @return a top GUI component of the view
     */
    public IGUIComponent getTopComponent(){
        return topComponent;
    }
    
    /** 
     * Sets a top GUI component of the view
     * @param component a top GUI component of the view
     */
    public void setTopComponent(IGUIComponent component){
        topComponent = component;
    }
}
