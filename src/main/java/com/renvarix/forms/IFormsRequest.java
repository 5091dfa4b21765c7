package com.renvarix.forms;

/**
 * The values a user submitted (for example the parameters of an HTTP request).
 */
public interface IFormsRequest {

	/** @return the submitted value of the named field, or null when it was not submitted */
	String getParameter(String name);
}
