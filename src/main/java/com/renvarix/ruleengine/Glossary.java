/*
 * Maps rule variable names to attributes of business objects, then reads, writes, compares and
 * type-checks those attributes by variable name. Each put call registers an element, and business
 * objects are attached per concept through useBusinessObject. Typed getters and setters look up
 * the element and pass the value through one shared read DataMap or one shared write DataMap.
 * getProperty and setElementTypes inspect the attached object (OpenL DynamicObject,
 * commons-beanutils DynaBean, or plain JavaBean) and store the current value and type name on the
 * element itself. Comparisons and assignments are delegated to GlossaryCompareAssign.
 */
package com.renvarix.ruleengine;

import com.renvarix.types.DataMap;
import com.renvarix.types.DateUtil;
import com.renvarix.types.Oper;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.PropertyUtils;
import org.openl.types.impl.DynamicObject;
import org.openl.util.Log;

/**
 * Glossary includes elements that define variables or attributes used in rules
 * and their relationships with business objects. In the simplest case with one
 * business object, the Glossary element is reduced to a mapping between a
 * variable and an attribute of a business object.
 */

public class Glossary extends LinkedHashMap<String, GlossaryElement> {
    public static String IRRELEVANT = "-";

    /**
     * The owning decision; resolveValue asks it whether unprefixed text may be treated as a
     * variable name.
     */
    Decision decision;

    /**
     * Business objects keyed by business concept name, kept in insertion order because the
     * constructor creates a LinkedHashMap; useBusinessObject replaces any earlier object for the
     * same concept.
     */
    HashMap<String, Object> businessObjects;
    /**
     * Every business concept named by a put call, with duplicates collapsed; it is filled
     * independently of businessObjects, so a concept can be listed here before any object is
     * attached.
     */
    Set<String> businessConcepts;
    /**
     * Single reusable read buffer: each getGetMap call re-initialises and refills it, so a
     * returned map stays valid only until the next read.
     */
    DataMap getMap;
    /**
     * Single reusable write buffer, re-initialised by getSetMap on every setter call.
     */
    DataMap setMap;
    /**
     * Built lazily by getNamesOfAllVariables and null until its first call.
     */
    ArrayList<String> namesOfAllVariables;
    /**
     * Receives comparisons and assignments; it is given this glossary so it can read and write
     * variables through it.
     */
    GlossaryCompareAssign compareassign;
    GlossaryArrayHandler arrayHandler;

    /**
     * Set by put when two names are substrings of one another, e.g. "A" and "ApartValue"; nothing
     * shown ever clears it once set.
     */
    boolean containsIntersectingNames; // variables with names that are part of
                                       // other variable names, such as A and
                                       // ApartValue

    public Glossary(Decision decision) {
        super();
        this.decision = decision;
        getMap = new DataMap();
        setMap = new DataMap();
        businessObjects = new LinkedHashMap<String, Object>();
        businessConcepts = new HashSet<String>();
        // Both helpers are created after the maps above because they receive this partly built
        // glossary.
        compareassign = new GlossaryCompareAssign(this);
        arrayHandler = new GlossaryArrayHandler(this);
        namesOfAllVariables = null;
        containsIntersectingNames = false;
    }

    public Glossary(Decision decision, String id) {
        // The id is not stored; this behaves exactly like the single-argument constructor.
        this(decision);
    }

    public Decision getDecision() {
        return decision;
    }

    /*
     * Methods for business objects
     */

    public final HashMap<String, Object> getBusinessObjects() {
        return businessObjects;
    }

    public final Object getBusinessObject(String businessConcept) {
        return businessObjects.get(businessConcept);
    }

    public final void useBusinessObject(String businessConcept, Object object) {
        businessObjects.put(businessConcept, object);
    }

    /*
     * Methods to add, get, and find elements
     */

    public final void put(String variableName, String businessConcept, String attribute, String domain,
            String unknown) {

        // The substring test runs in both directions before the new entry is added, so registering
        // a name that already exists also sets the flag, since a name contains itself.
        Iterator<?> it = entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            String existingKey = (String) pair.getKey();
            if (existingKey.contains(variableName) || variableName.contains(existingKey)) {
                Log.debug("WARNING: variables " + variableName + " and " + existingKey + " intersect.");
                Log.debug("         There could be a problem with automatic build of the execution path.");
                containsIntersectingNames = true;
            }
        }

        businessConcepts.add(businessConcept);

        GlossaryElement ge = new GlossaryElement(this);
        ge.setBusinessConcept(businessConcept);
        ge.setAttribute(attribute);
        ge.setDomain(domain);
        // Only null, "FALSE" or "No" (any case) mark the element as not unknown; any other text,
        // such as "yes" or "TRUE", sets it.
        if (unknown == null || "FALSE".equalsIgnoreCase(unknown) || "No".equalsIgnoreCase(unknown))
            ge.setUnknown(false);
        else
            ge.setUnknown(true);

        // Plain LinkedHashMap put: a duplicate name replaces the earlier element but keeps that
        // name's original position in iteration order.
        put(variableName, ge);
    }

    public final void put(String variableName, String businessConcept, String attribute, String domain) {
        put(variableName, businessConcept, attribute, domain, null);
    }

    /**
     * Chains through the four-argument overload, so domain and unknown both end up null and the
     * element is marked not unknown.
     */
    public final void put(String variableName, String businessConcept, String attribute) {
        put(variableName, businessConcept, attribute, null);
    }

    /**
     * Logs each variable with its element's string form at info level, in insertion order.
     */
    public void log() {
        Iterator<?> it = entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            Log.info(pairs.getKey() + " = " + pairs.getValue());
        }
    }

    public final GlossaryElement getGlossaryElement(String variableName) {
        // Names are trimmed before lookup, so " age " finds "age"; put stores keys untrimmed, so a
        // key registered with surrounding spaces cannot be found here.
        String name = variableName.trim();
        GlossaryElement ge = get(name);
        if (ge == null) {
            String err = "Cannot find element '" + variableName + "' in the Glossary";
            Log.debug(err);
            // A missing name raises an unchecked RuntimeException rather than returning null;
            // isDecisionVariable depends on catching it.
            throw new RuntimeException(err);
        }
        return ge;
    }

    public boolean isDecisionVariable(String name) {
        // True only if the name is registered and reading its value through the shared get map
        // raises no exception; any failure, including one from reading the business object, gives
        // false.
        try {
            getObject(name);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /*
     * Get methods
     */

    public final DataMap getGetMap(String variableName) {
        // The lookup happens first, so an unknown name throws before the shared getMap is touched.
        GlossaryElement ge = getGlossaryElement(variableName);
        // init followed by get overwrites whatever the previous read left in the buffer; the same
        // instance is returned on every call.
        getMap.init(variableName);
        getMap.get(ge.getBusinessObject(), ge.getAttribute());
        return getMap;
    }

    public final DataMap getGetMap(String variableName, int index) {
        GlossaryElement ge = getGlossaryElement(variableName);
        getMap.init(variableName);
        // Same as the unindexed read, with the index passed on to DataMap for an indexed
        // attribute.
        getMap.get(ge.getBusinessObject(), ge.getAttribute(), index);
        return getMap;
    }

    /**
     * Each typed getter fills the shared get map, then converts through the matching DataMap
     * accessor; the conversion rules live in DataMap.
     */
    public final int getInt(String variableName) {
        DataMap map = getGetMap(variableName);
        return map.getIntValue();
    }

    public final int getInt(String variableName, int index) {
        DataMap map = getGetMap(variableName, index);
        return map.getIntValue();
    }

    public final long getLong(String variableName) {
        DataMap map = getGetMap(variableName);
        return map.getLongValue();
    }

    public final double getReal(String variableName) {
        DataMap map = getGetMap(variableName);
        return map.getDoubleValue();
    }

    public final double getReal(String variableName, int index) {
        DataMap map = getGetMap(variableName, index);
        return map.getDoubleValue();
    }

    public final BigDecimal getBigDecimal(String variableName) {
        DataMap map = getGetMap(variableName);
        return map.getBigDecimalValue();
    }

    public final BigDecimal getBigDecimal(String variableName, int index) {
        DataMap map = getGetMap(variableName, index);
        return map.getBigDecimalValue();
    }

    public final String getString(String variableName) {
        DataMap map = getGetMap(variableName);
        return map.getStringValue();
    }

    public final String getString(String variableName, int index) {
        DataMap map = getGetMap(variableName, index);
        return map.getStringValue();
    }

    public final boolean getBool(String variableName) {
        DataMap map = getGetMap(variableName);
        return map.isBooleanValue();
    }

    public final boolean getBool(String variableName, int index) {
        DataMap map = getGetMap(variableName, index);
        return map.isBooleanValue();
    }

    public final Date getDate(String variableName) {
        DataMap map = getGetMap(variableName);
        return map.getDateValue();
    }

    public final Date getDate(String variableName, int index) {
        DataMap map = getGetMap(variableName, index);
        return map.getDateValue();
    }

    /*
     * Set methods
     */

    public final DataMap getSetMap(String variableName) {
        // Only initialises the shared write buffer; each setter loads its value into it and then
        // calls set to write it onto the business object.
        setMap.init(variableName);
        return setMap;
    }

    /**
     * Returns the untyped value read through the shared get map.
     */
    public final Object getObject(String variableName) {
        DataMap map = getGetMap(variableName);
        return map.getObjectValue();
    }

    public final void setInt(String variableName, int value) {
        // The element is looked up before the buffer is initialised, so an unknown name fails
        // without altering setMap; the value is loaded into the buffer first, and set then copies
        // it onto the attribute.
        GlossaryElement ge = getGlossaryElement(variableName);
        DataMap map = getSetMap(variableName);
        map.setIntValue(value);
        map.set(ge.getBusinessObject(), ge.getAttribute());
    }

    /**
     * Same order as setInt, with the index passed on to DataMap for an indexed attribute.
     */
    public final void setInt(String variableName, int index, int value) {
        GlossaryElement ge = getGlossaryElement(variableName);
        DataMap map = getSetMap(variableName);
        map.setIntValue(value);
        map.set(ge.getBusinessObject(), ge.getAttribute(), index);
    }

    public final void setLong(String variableName, long value) {
        GlossaryElement ge = getGlossaryElement(variableName);
        DataMap map = getSetMap(variableName);
        map.setLongValue(value);
        map.set(ge.getBusinessObject(), ge.getAttribute());
    }

    public final void setReal(String variableName, double value) {
        GlossaryElement ge = getGlossaryElement(variableName);
        DataMap map = getSetMap(variableName);
        map.setDoubleValue(value);
        map.set(ge.getBusinessObject(), ge.getAttribute());
    }

    public final void setReal(String variableName, int index, double value) {
        GlossaryElement ge = getGlossaryElement(variableName);
        DataMap map = getSetMap(variableName);
        map.setDoubleValue(value);
        map.set(ge.getBusinessObject(), ge.getAttribute(), index);
    }

    public final void setString(String variableName, String value) {
        GlossaryElement ge = getGlossaryElement(variableName);
        DataMap map = getSetMap(variableName);
        map.setStringValue(value);
        map.set(ge.getBusinessObject(), ge.getAttribute());
    }

    public final void setString(String variableName, int index, String value) {
        GlossaryElement ge = getGlossaryElement(variableName);
        DataMap map = getSetMap(variableName);
        map.setStringValue(value);
        map.set(ge.getBusinessObject(), ge.getAttribute(), index);
    }

    public final void setBool(String variableName, boolean value) {
        GlossaryElement ge = getGlossaryElement(variableName);
        DataMap map = getSetMap(variableName);
        map.setBooleanValue(value);
        map.set(ge.getBusinessObject(), ge.getAttribute());
    }

    public final void setBool(String variableName, int index, boolean value) {
        GlossaryElement ge = getGlossaryElement(variableName);
        DataMap map = getSetMap(variableName);
        map.setBooleanValue(value);
        map.set(ge.getBusinessObject(), ge.getAttribute(), index);
    }

    public final void setDate(String variableName, Date value) {
        GlossaryElement ge = getGlossaryElement(variableName);
        DataMap map = getSetMap(variableName);
        map.setDateValue(value);
        map.set(ge.getBusinessObject(), ge.getAttribute());
    }

    public final void setDate(String variableName, int index, Date value) {
        GlossaryElement ge = getGlossaryElement(variableName);
        DataMap map = getSetMap(variableName);
        map.setDateValue(value);
        map.set(ge.getBusinessObject(), ge.getAttribute(), index);
    }

    /*
     * Get Java POJO property for variable
     */

    public final GlossaryElement getProperty(String variableName, boolean allowUndefinedValue) {
        // Reads the attribute's current value and stores the value, type name and dynamic flag on
        // the element itself, so later isTypeX(GlossaryElement) calls see the result of the latest
        // lookup.
        GlossaryElement ge = getGlossaryElement(variableName);
        if (ge == null) {
            String err = "Warning in Glossary: cannot find glossary element <" + variableName + ">";
            Log.error(err);
            throw new RuntimeException(err);
        }
        ge.dynamic = false;
        // A variable whose business object is absent cannot be resolved and raises a
        // RuntimeException.
        Object object = ge.getBusinessObject();
        if (object == null) {
            String err = "Warning: cannot find business concept associated with the property <" + variableName + ">";
            Log.error(err);
            throw new RuntimeException(err);
        }
        try {
            // DynamicObject and DynaBean are read by field name, and the type is the runtime class
            // of the value; any other object is read as a JavaBean property.
            if (object instanceof DynamicObject) {
                // dynamic class instance
                ge.dynamic = true;
                ge.property = ((DynamicObject) object).getFieldValue(ge.attribute);
                if (ge.property != null) {
                    ge.type = ge.property.getClass().getName();
                } else { // property has undefined value
                    // With no value, the type cannot come from the value: allowUndefinedValue
                    // selects "java.lang.Double", otherwise the placeholder "?" marks the type as
                    // unknown.
                    if (allowUndefinedValue)
                        ge.type = "java.lang.Double";
                    else
                        ge.type = "?";
                }
            } else if (object instanceof DynaBean) {
                // dynamic class instance
                ge.dynamic = true;
                ge.property = ((DynaBean) object).get(ge.attribute);
                if (ge.property != null) {
                    ge.type = ge.property.getClass().getName();
                } else { // property has undefined value
                    if (allowUndefinedValue)
                        ge.type = "java.lang.Double";
                    else
                        ge.type = "?";
                }
            } else {
                // For a plain bean, PropertyUtils reads the value through its getter.
                ge.property = PropertyUtils.getProperty(object, ge.attribute);
                if (ge.property == null) {
                    if (allowUndefinedValue)
                        ge.type = "java.lang.Double";
                    else
                        ge.type = "?";
                }
                // The reported type is the declared property type, so an int getter gives "int"
                // while the value itself arrives boxed as an Integer.
                Class<?> klass = PropertyUtils.getPropertyType(object, ge.attribute);
                ge.type = klass.getName();
            }
            return ge;
        } catch (InvocationTargetException e) { // property has undefined
            // value
            Log.info("Warning: property <" + ge.attribute + "> has undefined value for object " + object.toString());
            // InvocationTargetException means the getter itself threw; it is treated as an
            // undefined value, and the element is returned with type "?" instead of failing.
            ge.type = "?";
            return ge;
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException e) {
            // A missing getter, denied access or a bad argument means the attribute cannot be read
            // from the object, and this is raised as an error.
            String err = "ERROR in Glossary: cannot find property <" + ge.attribute + "> for object "
                    + object.toString();
            Log.error(err);
            throw new RuntimeException(err);
        }

    }

    /**
     * Refreshes value, type and dynamic flag for every element in one pass, handling the same
     * three object kinds as getProperty but without throwing.
     */
    public final void setElementTypes(boolean allowUndefinedValue) {
        Iterator<?> iterator = entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry element = (Map.Entry) iterator.next();
            String variableName = (String) element.getKey();
            GlossaryElement ge = (GlossaryElement) element.getValue();
            try {
                ge.dynamic = false;
                Object object = ge.getBusinessObject();
                // Unlike getProperty, an element without a business object is marked "?" and
                // skipped instead of failing.
                if (object == null) {
                    ge.type = "?";
                    continue;
                }
                if (object instanceof DynamicObject) {
                    // dynamic class instance
                    ge.dynamic = true;
                    ge.property = ((DynamicObject) object).getFieldValue(ge.attribute);
                    if (ge.property != null) {
                        ge.type = ge.property.getClass().getName();
                    } else { // property has undefined value
                        if (allowUndefinedValue)
                            ge.type = "java.lang.Double";
                        else
                            ge.type = "?";
                    }
                } else if (object instanceof DynaBean) {
                    // dynamic class instance
                    ge.dynamic = true;
                    ge.property = ((DynaBean) object).get(ge.attribute);
                    if (ge.property != null) {
                        ge.type = ge.property.getClass().getName();
                    } else { // property has undefined value
                        if (allowUndefinedValue)
                            ge.type = "java.lang.Double";
                        else
                            ge.type = "?";
                    }
                } else { // POJO bean instance
                    ge.property = PropertyUtils.getProperty(object, ge.attribute);
                    // For beans, the declared type is used only when the value is non-null; a null
                    // value falls back to the allowUndefinedValue rule.
                    if (ge.property != null) {
                        ge.type = PropertyUtils.getPropertyType(object, ge.attribute).getName();
                    } else { // property has undefined value
                        if (allowUndefinedValue)
                            ge.type = "java.lang.Double";
                        else
                            ge.type = "?";
                    }
                }
            } catch (Exception e) {
                // Any failure, including a missing property, downgrades that element's type to "?"
                // and the loop continues with the next element.
                Log.debug("Warning: property <" + ge.attribute + "> has undefined value");
                ge.type = "?";
            }
        }
    }

    /*
     * Compare methods
     */

    public final boolean compare(String variableName, Oper op, String compareValue) {
        return compareassign.compare(variableName, op, compareValue);
    }

    public final boolean compare(String variableName, Oper op, String compareValues[]) {
        // A null value list never matches.
        if (compareValues == null)
            return false;
        // Values are trimmed and joined with ", " into one string for the single-value compare,
        // e.g. {" 1", "2 "} becomes "1, 2".
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < compareValues.length; i++) {
            if (i > 0)
                buf.append(", ");
            buf.append(compareValues[i].trim());
        }
        return compare(variableName, op, buf.toString());
    }

    public Object getObjectByName(String name) {
        Object result = null;
        boolean allowUndefinedValue = false;
        // The name is tried first as a business concept, so when a concept and a variable share a
        // name the business object wins; otherwise the variable's attribute value is read, which
        // throws if the variable cannot be resolved.
        result = getBusinessObject(name);
        if (result == null) {
            GlossaryElement ge = getProperty(name, allowUndefinedValue);
            result = ge.property;
        }
        return result;
    }

    public Object getVarValue(String name) {

        Object result = null;
        try {
            boolean allowUndefinedValue = false;
            // Undefined values are not allowed here, so a null property leaves result null.
            GlossaryElement ge = getProperty(name, allowUndefinedValue);
            String type = ge.type;
            Object property = ge.property;
            if (property != null) {
                // Each recognised type yields a fresh wrapper or the same reference; any other
                // type, such as an array, a List or "?", leaves result null.
                if (type.equals("double") || type.equals("java.lang.Double")) {
                    result = new Double(((Double) property).doubleValue());
                } else if (type.equals("java.math.BigDecimal")) {
                    result = (BigDecimal) property;
                } else if (type.equals("java.lang.String")) {
                    result = (String) property;
                } else if (type.equals("int") || type.equals("java.lang.Integer")) {
                    result = new Integer(((Integer) property).intValue());
                } else if (type.equals("long") || type.equals("java.lang.Long")) {
                    result = new Long(((Long) property).longValue());
                } else if (type.equals("boolean") || type.equals("java.lang.Boolean")) {
                    result = new Boolean(((Boolean) property).booleanValue());
                } else if (type.equals("java.util.Date")) {
                    result = (Date) property;
                }
            }
        } catch (Exception ex) {

        }
        // Because every exception above is swallowed, unknown names and missing business objects
        // both come back as null.
        return result;
    }

    public Object getVarValueIncludingArray(String name) {

        // The array lookup runs only when the scalar lookup gave null.
        Object result = getVarValue(name);

        if (result == null) {
            boolean allowUndefinedValue = false;
            // This second lookup is outside any try, so an unresolvable name throws here even
            // though getVarValue swallowed the same failure.
            GlossaryElement ge = getProperty(name, allowUndefinedValue);
            Object property = ge.property;
            // Only object arrays and Lists are returned; a primitive array such as int[] is not an
            // Object[] and yields null.
            if (property instanceof Object[]) {
                result = property;
            } else if (property instanceof List<?>) {
                result = property;
            }
        }

        return result;
    }

    public String getType(String variableName) {
        boolean allowUndefinedValue = false;
        // getProperty re-reads the object on every call, so for dynamic objects the type follows
        // the current value, e.g. a DynaBean field now holding an Integer reports
        // "java.lang.Integer".
        GlossaryElement ge = getProperty(variableName, allowUndefinedValue);
        return ge.type;
    }

    /**
     * Each name-based type test triggers a fresh getProperty read and can throw for an
     * unresolvable variable.
     */
    public boolean isTypeInteger(String variableName) {
        String type = getType(variableName);
        if (type.equals("int") || type.equals("java.lang.Integer"))
            return true;
        return false;
    }

    /**
     * The element-based overloads do no lookup; they read the type cached by the last getProperty
     * or setElementTypes call on that element.
     */
    public boolean isTypeInteger(GlossaryElement ge) {
        String type = ge.type;
        if (type.equals("int") || type.equals("java.lang.Integer"))
            return true;
        return false;
    }

    public boolean isTypeLong(String variableName) {
        String type = getType(variableName);
        if (type.equals("long") || type.equals("java.lang.Long"))
            return true;
        return false;
    }

    public boolean isTypeLong(GlossaryElement ge) {
        String type = ge.type;
        if (type.equals("long") || type.equals("java.lang.Long"))
            return true;
        return false;
    }

    public boolean isTypeDouble(String variableName) {
        String type = getType(variableName);
        if (type.equals("double") || type.equals("java.lang.Double"))
            return true;
        return false;
    }

    public boolean isTypeDouble(GlossaryElement ge) {
        String type = ge.type;
        if (type.equals("double") || type.equals("java.lang.Double"))
            return true;
        return false;
    }

    public boolean isTypeBigDecimal(String variableName) {
        String type = getType(variableName);
        if (type.equals("java.math.BigDecimal"))
            return true;
        return false;
    }

    public boolean isTypeBigDecimal(GlossaryElement ge) {
        String type = ge.type;
        if (type.equals("java.math.BigDecimal"))
            return true;
        return false;
    }

    public boolean isTypeString(String variableName) {
        String type = getType(variableName);
        if (type.equals("java.lang.String"))
            return true;
        return false;
    }

    public boolean isTypeString(GlossaryElement ge) {
        String type = ge.type;
        if (type.equals("java.lang.String"))
            return true;
        return false;
    }

    public boolean isTypeBool(String variableName) {
        String type = getType(variableName);
        if (type.equals("boolean") || type.equals("java.lang.Boolean"))
            return true;
        return false;
    }

    public boolean isTypeBool(GlossaryElement ge) {
        String type = ge.type;
        if (type.equals("boolean") || type.equals("java.lang.Boolean"))
            return true;
        return false;
    }

    public boolean isTypeDate(String variableName) {
        String type = getType(variableName);
        if (type.equals("java.util.Date"))
            return true;
        return false;
    }

    public boolean isTypeDate(GlossaryElement ge) {
        String type = ge.type;
        if (type.equals("java.util.Date"))
            return true;
        return false;
    }

    private boolean startsWithOperator(String expression) {
        // The expression is trimmed first, so an empty or all-blank expression makes charAt(0)
        // throw StringIndexOutOfBoundsException; only '=', '>' and '<' count as operators.
        String expr = expression.trim();
        Character s = expr.charAt(0);
        if ((s == '=') || (s == '>') || (s == '<'))
            return true;
        return false;
    }

    public final boolean compare(String variableName, String value) {
        return compareassign.compare(variableName, value);
    }

    public boolean compareIntValueWithExpression(int value, String expression) {
        return compareassign.compareIntValueWithExpression(value, expression);
    }

    public boolean compareLongValueWithExpression(long value, String expression) {
        return compareassign.compareLongValueWithExpression(value, expression);
    }

    public boolean compareBigDecimalValueWithExpression(BigDecimal value, String expression) {
        return compareassign.compareBigDecimalValueWithExpression(value, expression);
    }

    public boolean compareDoubleValueWithExpression(double value, String expression) {
        return compareassign.compareDoubleValueWithExpression(value, expression);
    }

    /*
     * Assign methods
     */

    static Oper operatorEqual = new Oper("=");

    public final void assign(String variableName, String value) {
        // Plain assignment reuses the shared static "=" operator.
        assign(variableName, Glossary.operatorEqual, value);
    }

    public final void assign(String variableName, Oper op, String assignValue) {

        compareassign.assign(variableName, op, assignValue);
    }

    public final void assign(String variableName, Oper op, String assignValues[]) {

        compareassign.assign(variableName, op, assignValues);
    }

    /*
     * Validation methods
     */

    public String getDomain(String variableName) {
        // allowUndefinedValue is true, so a variable with no current value still resolves,
        // although it still needs a business object.
        GlossaryElement ge = getProperty(variableName, true);
        if (ge == null)
            return null;
        return ge.getDomain();
    }

    public boolean validate(String variableName, Oper oper, String value) {
        String domain = getDomain(variableName);

        boolean result = true;
        // Types are tested in the order integer, double, long, String, boolean, and each test
        // performs its own getProperty read.
        if (isTypeInteger(variableName))
            result = oper.validateInt(domain, value);

        else if (isTypeDouble(variableName))
            result = oper.validateDouble(domain, value);

        else if (isTypeLong(variableName))
            result = oper.validateLong(domain, value);

        else if (isTypeString(variableName))
            result = oper.validateString(domain, value);

        else if (isTypeBool(variableName))
            result = oper.validateBool(domain, value);

        else
            Log.warn("Unknows variable type: " + variableName
                    + ". Validate now supports only integer, real, and String types");

        // Any other type, such as Date or BigDecimal, only logs a warning and keeps result true,
        // so it always passes validation.
        if (result != true)
            Log.error("*** Validation failed: " + variableName + " " + oper + " " + value + " for domain <" + domain
                    + ">");

        return result;
    }

    public Set<String> getBusinessConcepts() {
        return businessConcepts;
    }

    public ArrayList<String> getNamesOfAllVariables() {
        // Built once: variables added by put after the first call do not appear in the cached
        // list.
        if (namesOfAllVariables != null)
            return namesOfAllVariables;
        namesOfAllVariables = new ArrayList<String>();
        Iterator<?> it = this.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            namesOfAllVariables.add((String) pair.getKey());
        }
        return namesOfAllVariables;
    }

    public String resolveValue(String text) {
        if (text == null)
            return null;

        String result = text;

        String prefix = "$";
        Object value = null;

        // Requiring a length above 1 keeps a lone "$" as literal text; e.g. "$age" with age
        // holding Integer 42 resolves to "42".
        if (text.length() > 1 && text.startsWith(prefix)) {
            String name = text.substring(1);
            value = getVarValue(name);
        } else if (getDecision().isFEELOn()) {
            value = getVarValue(text);
        }

        // Dates are formatted through DateUtil and every other value through toString; a null
        // value leaves the original text.
        if (value != null) {
            if (value instanceof Date)
                result = DateUtil.getStringFromDate((Date) value);
            else
                result = value.toString();
        }

        return result;

    }

    public boolean isContainsIntersectingNames() {
        return containsIntersectingNames;
    }

    public GlossaryArrayHandler getArrayHandler() {
        return arrayHandler;
    }

    /**
     * Replaces the array handler the constructor created.
     */
    public void setArrayHandler(GlossaryArrayHandler arrayHandler) {
        this.arrayHandler = arrayHandler;
    }
}
