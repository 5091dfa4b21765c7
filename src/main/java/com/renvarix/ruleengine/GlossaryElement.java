package com.renvarix.ruleengine;

/**
 * A glossary entry: the business concept and attribute that hold a variable, its domain and
 * whether it is unknown. The glossary fills property, type and dynamic when it reads the value.
 */
public class GlossaryElement {

	Glossary glossary;
	String businessConcept;
	String attribute;
	String domain;
	boolean unknown;
	boolean dynamic;
	Object property;
	/**
	 * "?" stays until the glossary sets the type; toString prints it.
	 */
	String type = "?";

	public GlossaryElement(Glossary glossary) {
		this.glossary = glossary;
	}

	/**
	 * Looked up in the glossary on every call, by the concept name without spaces (or as written),
	 * so objects put under the concept later are seen.
	 */
	public Object getBusinessObject() {
		// An element without a concept has no object.
		if (businessConcept == null) {
			return null;
		}
		// Spaces are removed first, so "Loan Request" is looked up as "LoanRequest" and then as
		// written.
		Object object = glossary.getBusinessObject(businessConcept.replaceAll("\\s+", ""));
		return object != null ? object : glossary.getBusinessObject(businessConcept);
	}

	public void setBusinessConcept(String businessConcept) {
		this.businessConcept = businessConcept;
	}

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public boolean isUnknown() {
		return unknown;
	}

	public void setUnknown(boolean unknown) {
		this.unknown = unknown;
	}

	public boolean isDynamic() {
		return dynamic;
	}

	public Object getProperty() {
		return property;
	}

	public void setProperty(Object property) {
		this.property = property;
	}

	public String toString() {
		return businessConcept + "." + attribute + (domain == null ? "" : " domain: " + domain) + " type: " + type;
	}
}
