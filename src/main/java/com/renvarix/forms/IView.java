package com.renvarix.forms;

import com.renvarix.forms.gui.IGUIComponent;

/**
 * What a page shows: a tree of GUI components.
 */
public interface IView {

	/**
	 * This is the root of the component tree the page shows.
	 */
	IGUIComponent getTopComponent();
}
