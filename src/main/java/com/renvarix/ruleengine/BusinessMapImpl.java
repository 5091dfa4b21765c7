/*
 * Adapts a DecisionObject to the BusinessMap interface under a business concept name. Attribute
 * reads and writes go straight to the decision object. Attribute types instead come from a
 * separate namedTypes map, which starts empty and is filled only through the map returned by
 * getNamedTypes. toString and showTypes both walk the decision object's attribute map, and
 * getArrayType maps a Java array to a type label.
 */
package com.renvarix.ruleengine;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BusinessMapImpl implements BusinessMap{

  String businessConcept;
  DecisionObject decisionObject;
  HashMap <String,String> namedTypes;
  
	public BusinessMapImpl(String businessConcept,DecisionObject decisionObject) {
		this.businessConcept = businessConcept;
		this.decisionObject = decisionObject;
	   namedTypes = new HashMap <String,String> ();
  }

public String getBusinessConcept() {
	return businessConcept;
}


/**
 * The internal map itself is returned, so whatever callers put into it is what getType later
 * reads.
 */
public HashMap<String, String> getNamedTypes() {
	return namedTypes;
}

public void setAttribute(String name, String value) {
	decisionObject.setAttribute(name, value);
}

public String getAttribute(String name) {
	return decisionObject.getAttribute(name);
}

/**
 * Unknown names give null.
 */
public String getType(String name) {
	return namedTypes.get(name);
}

public DecisionObject getDecisionObject() {
	return decisionObject;
}

public String toString(){
	StringBuffer buf = new StringBuffer();
	buf.append("BusinessMap for "+businessConcept);
	HashMap<String,String> attributes = decisionObject.getAttributes();
	 for (Map.Entry <String,String> entry:attributes.entrySet()) {
		 String name = entry.getKey();
		 // Each value is read again through getAttribute by key; showTypes, by contrast, prints
		 // the entry's own value as the type.
		 String value = decisionObject.getAttribute(name);
		 buf.append("\n\t"+name+" = "+ value);
	 }
	return buf.toString();
}

@Override
public String showTypes() {
	StringBuffer buf = new StringBuffer();
	buf.append("BusinessMap for "+businessConcept);
	buf.append("\n\t[Attribute Name]: [Attribute Type]");
	HashMap<String,String> attributes = decisionObject.getAttributes();
	 for (Map.Entry <String,String> entry:attributes.entrySet()) {
		 String name = entry.getKey();
		 String type = entry.getValue();
		 buf.append("\n\t"+name+": "+ type);
	 }
	return buf.toString();
}
 
/**
 * Array classes are tested in a fixed order, so new int[3] gives "int[]", while null, Integer[] or
 * Object[] fall through to null.
 */
public static String getArrayType(Object object){
  if(object instanceof java.lang.String[]){
  	return "String[]";
  } else if (object instanceof  int[]){
  	return "int[]";
  } else if (object instanceof  long[]){
  	return "long[]";
  } else if (object instanceof  double[]){
  	return "double[]";
  } else if (object instanceof boolean[]){
  	return "boolean[]";
  } else if (object instanceof Date[]){
  	return "Date[]";
  } else {
  	return null;
  }
	
}

}
