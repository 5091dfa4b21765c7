package com.renvarix.ruleengine;

import com.renvarix.feel.Context;
import com.renvarix.types.IDecision;
import com.renvarix.types.Oper;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;
import org.openl.types.IOpenClass;
import org.openl.types.impl.DynamicObject;
import org.openl.types.impl.DynamicObjectField;
import org.openl.util.IReport;
import org.openl.util.Log;
import org.openl.util.Report;
import org.openl.util.ReportInMemory;
import org.openl.util.RuleInMemory;

/**
 * A DYI Decision object.
 * 
 */
@SuppressWarnings({ "serial","rawtypes","unchecked" })
public class Decision extends HashMap<String,Object> implements IDecision {

	String name;
	Glossary glossary;
	OpenRulesEngine engine;
    boolean firstRun;
    String runName;
	boolean saveRunLog;
	Vector<String> runLog;
	ArrayList<Decision> importedDecisions;
	Object output;
	String ruleId;
	ArrayList<DecisionTest> tests;
    DecisionTest currentTest; 
    List<com.renvarix.types.Error> errors;
    List<BusinessMap> businessMaps;
    String compareMethodForSort;
    CollectionHandler collectionHandler;
	DecisionExecutionPath executionPath;
	String[] goals;
	Decision parentDecision;
	IReport report;
	
	/**
	 * Construct Decision with a given name. Decision's name is used to invoke
	 * one or more tables in the imported rule table.
	 * 
	 * @param decisionName Decision's name
	 */
	public Decision(String decisionName) {
		this(decisionName,(OpenRulesEngine)null);
	}
	
	/**
	 * Construct Decision with a given name and the specified decision engine.
	 * 
	 * @param decisionName Decision's name
	 * @param engine OpenRulesEngine
	 */
	public Decision(String decisionName, OpenRulesEngine engine) {
		init(decisionName,engine);
	}
	
	/**
	 * Construct a Decision with a null name and use the specified decision
	 * engine.
	 * @param engine OpenRulesEngine
	 */
	public Decision(OpenRulesEngine engine) {
		String decisionName = null;
		this.parentDecision = null;
		init(decisionName,engine);
	}

	/**
	 * Construct Decision with a given name and use specified main engine file
	 * to get all decision's rules and to build new OpenRulesEngine.
	 * 
	 * @param decisionName Decision's name
	 * @param xlsMainFileName
	 *            Decision rules file's name.
	 */
	public Decision(String decisionName, String xlsMainFileName) {
		// This constructor builds its own engine from the given file and has no parent, so it
		// creates its own Glossary.
		OpenRulesEngine engine = new OpenRulesEngine(xlsMainFileName);
		this.parentDecision = null;
		init(decisionName,engine);
	}
	
	/**
	 * Construct a new Decision for use with imported Decisions.
	 * 
	 * @param decisionName
	 * @param xlsMainFileName
	 * @param parentDecision
	 */
	public Decision(String decisionName, String xlsMainFileName, Decision parentDecision) {
		OpenRulesEngine engine = new OpenRulesEngine(xlsMainFileName);
		// parentDecision must be set before init, because init reads it to choose between sharing
		// the parent's Glossary and creating a new one.
		this.parentDecision = parentDecision;
		init(decisionName,engine);
	}
	
	/**
	 * Initialize this new Decision.
	 * @param decisionName
	 * @param engine
	 */
	void init(String decisionName, OpenRulesEngine engine) {
		// The mode is a JVM-wide system property. It is set to the execute mode only when nothing
		// has set it yet, so the default applies to every engine in the process and never
		// overrides an explicit value.
		String mode = System.getProperty(OpenRulesEngine.OPENRULES_MODE);
		if (mode == null) {
			mode = OpenRulesEngine.OPENRULES_MODE_EXECUTE;
			System.setProperty(OpenRulesEngine.OPENRULES_MODE,mode);
		}

		this.name = decisionName;
		this.engine = engine;
		importedDecisions = new ArrayList();
		executionPath = null;
		goals = null;
		// Imports run before the glossary exists, so the put of "Glossary" below is forwarded to
		// every sub-decision imported here. A model without a decisionImports method lands in the
		// catch and simply has no sub-decisions.
		try {
			engine.run("decisionImports",this);
		}
		catch (Exception e) {
			Log.debug("Decision "+getName()+" has no imported sub-decisions");
		}
		
		// An imported sub-decision reuses its parent's Glossary instead of building its own. This
		// is why the constructors assign parentDecision before they call init.
		if (parentDecision != null) {
			glossary = parentDecision.getGlossary();
			this.put("Glossary",glossary);
		}
		else {
			glossary = new Glossary(this);
			this.put("Glossary",glossary);
			try {
				engine.run("glossary",this);
			}
			catch (Exception ignore) {
			}
		}

		firstRun = true;
		runName = null;
		saveRunLog = false;
		runLog = null;
		output = null;
		cleanErrors();
		businessMaps = new ArrayList<BusinessMap>();
		compareMethodForSort = null;
		collectionHandler = null;
		report = null;
		
		// Custom initialization runs after all fields above are reset, so values it sets are not
		// overwritten. A missing setDecisionVar is ignored, while a failing initializeDecision is
		// only logged.
		try {
			engine.run("setDecisionVar",this);  // User custom initialization
		}
		catch (Exception ignore) {}
		
		try {
			engine.run("initializeDecision",this);
		}
		catch (Exception ee) {
			engine.log("Method 'initializeDecision' failed");
		}

	}

	/**
	 * Returns Decision name.
	 * 
	 * @return Decision name.
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Returns current Glossary instance.
	 * 
	 * @return current Glossary instance
	 */
	public final Glossary getGlossary() {
		
		return (Glossary) get("Glossary");
	}
	
	/**
	 * Returns OpenRulesEngine used by this decision.
	 * @return current OpenRulesEngine
	 */
	public final OpenRulesEngine getEngine() {
		return engine;
	}
	
	/**
	 * Set a new OpenRulesEngine for this decision.
	 * @param engine a new OpenRulesEngine
	 */
	final void setEngine(OpenRulesEngine engine) {
		this.engine = engine;
	}
	
	/**
	 * Import a sub-decision specified by the externalName.
	 * @param extrenalName
	 * @param decision
	 */
	public void importDecision(String extrenalName, Decision decision) {
		importedDecisions.add(decision);
		this.put(extrenalName, decision);
	}
	
	/**
	 * Import a sub-decision assuming that both its name and external name are the same
	 * that is defined by the decision java object.
	 * @param decisionXlsFile
	 * @param decisionName
	 */
	public void importDecision(String decisionXlsFile, String decisionName) {
		importDecision(decisionXlsFile, decisionName, decisionName);
	}
	
	/**
	 * Import a sub-decision assuming that its external name is the same name
	 * that is defined by the decision java object.
	 * @param decision
	 */
	public void importDecision(Decision decision) {
		
		importDecision(decision.getName(),decision);
	}
	
	/**
	 * Import a sub-decision specified by the decisionXlsFile that must define a decision with the name
	 * decisionName. Under the specified externalDecisionName, the imported decision becomes
	 * a part of this main decision and can be accessed using the externalDecisionName.
	 * @param decisionXlsFile
	 * @param internalDecisionName
	 * @param externalDecisionName
	 * @return imported sub-decision
	 */
	public Decision importDecision(String decisionXlsFile, String internalDecisionName, String externalDecisionName) {
		
		// The sub-decision gets its own engine built from the given file, with this decision as
		// parent so that it shares this decision's Glossary.
		Decision decision = new Decision(internalDecisionName,decisionXlsFile,this);
		// A null or empty external name falls back to the internal name.
		if (externalDecisionName == null || "".equals(externalDecisionName)) {
			externalDecisionName = internalDecisionName;
		}
		importDecision(externalDecisionName,decision);
		// importDecision only forwards entries put from now on, so the FEEL setting already stored
		// here is copied explicitly.
		decision.put("FEEL",this.get("FEEL"));
		// Goals are looked up right away so that getImportedDecisionFor later finds them cached.
		decision.getGoals(true); // Setting up goals
		
		return decision;
	}
	
	// put already forwards each entry to imported decisions. This loop sends it again through
	// putObject, so every sub-decision at any depth ends up with the same object under this name.
	public void putObject(String name, Object object) {
		
		this.put(name,object);
		Iterator<Decision> iterator = importedDecisions.iterator();
		while (iterator.hasNext()) {
			Decision decision = iterator.next();
			decision.putObject(name,object);
		}
	}
	
	public ArrayList<Decision> getImportedDecisions() {
		// When this decision has no imports of its own but has a parent, its siblings (the
		// parent's other imports) are returned, excluding itself. The field is left as it is: the
		// parent already forwards every put to each of its imports.
		if ((importedDecisions == null || importedDecisions.isEmpty()) && parentDecision != null) {
			// Get from parent
			ArrayList<Decision> parentImportedDecisions = parentDecision.getImportedDecisions();
			if (parentImportedDecisions != null) {
				ArrayList<Decision> siblings = new ArrayList<Decision>();
				for (int i=0; i<parentImportedDecisions.size(); i++) {
					Decision importedDecision = parentImportedDecisions.get(i);
					if (importedDecision != this) {
						siblings.add(importedDecision);
					}
				}
				return siblings;
			}
		}
		
		return importedDecisions;
	}
	
	
	// Finds the first imported decision, in import order, that lists the variable among its goals.
	// Spaces are ignored on both sides, so "Loan Amount" matches the goal "LoanAmount". Returns
	// null when nothing matches or there are no imports.
	public Decision getImportedDecisionFor(String variable) {
		
		ArrayList<Decision> importedDecisions = this.getImportedDecisions();
		if (importedDecisions == null || importedDecisions.isEmpty()) {
			return null;
		}
		
		String trimmedVariable = variable.replaceAll(" ","");
		Iterator<Decision> iterator = importedDecisions.iterator();
		while (iterator.hasNext()) {
			Decision importedDecision = iterator.next();
			// Passing true keeps the goal lookup from building an execution path for a
			// sub-decision that has no goals method. Such a decision returns null here and is
			// skipped.
			String[] goals = importedDecision.getGoals(true);
			if (goals == null) {
				continue;
			}
			for (int i=0; i<goals.length; i++) {
				String goal = goals[i];
				String trimmedGoal = goal.replaceAll(" ","");
				if (trimmedVariable.equals(trimmedGoal)) {
					return importedDecision;
				}
			}
		}
		return null;  // Not found
	}
	
	/**
	 * Execute Decision's rules.
	 * 
	 * @return the decision output
	 */
    public Object execute() {
    	
    	return execute(true);
    }
    
    public void prepare(boolean objectTypesVary) {
    	
		// Errors are reset at the start of every run. If decisionObjects fails, the first-run type
		// setup is skipped, but objectTypesVary still forces it below.
		try {
			cleanErrors();
			engine.run("decisionObjects",this);
			if (firstRun) {
			  getGlossary().setElementTypes(false);
			}
		}
		catch (Exception ignore) {
		}

		// With objectTypesVary the element types are recomputed on every run, for inputs whose
		// classes may change between runs.
		if (objectTypesVary) {
			 getGlossary().setElementTypes(false);
		}
		   
		try {
			// A missing or failing initializeDecisionRun is ignored, and the run goes on.
			engine.run("initializeDecisionRun",this);
		}
		catch (Exception e) {
		}

    }

    /**
	 * Execute Decision's rules.
	 * 
	 * @param objectTypesVary if set to true tells OpenRulesEngine
	 *            to check the object types for every incoming object that could
     *            be of various class hierarchy.
	 * @return the decision output
	 */
	public Object execute(boolean objectTypesVary) {
		
		prepare(objectTypesVary);
	
		// Without a prepared execution path, the decision first tries a rules method named exactly
		// like the decision. Only when the engine reports that this very name was not found does
		// it fall back to building an execution path with the decision name as the goal. Any other
		// failure is rethrown wrapped. Once built, the path stays in executionPath, so later runs
		// take the else branch.
		if (this.executionPath == null) {
			// Try to execute decision run using the decision method
			// instead of using the automatically generated DecisionDefinition
		    try {
		    	engine.run(name,this);
		    }
		    catch (Exception e) {
		    	if (name.equals(engine.getNotFoundMethod())) {
			    	// Get automatically defined decision
	 		        log("Unknown Decision: "+name);
 		        	try {
 		        		getExecutionPath(name);
		    	        executionPath.execute();
 		        	}
 		        	catch (Exception e1) {	     		    			    					    	    
 		        		String msg = "ERROR: Unknown Decision method: "+name
	        							 +". Instead you may use a decision's goal to be automatically defined.";
	     	    		log(msg);
		               throw new RuntimeException(msg);
 		        	}
		    	}
		    	else {
		    		throw new RuntimeException(e);
		    	}
		    }
		}
		else {
			// Use the existing Decision Path
			executionPath.execute();
		}
			
		// Execute custom post-run
		try {
			engine.run("finalizeDecision",this);
		}
		catch (Exception ignore) {
		}

        // firstRun is cleared only after a run completes. A run that throws leaves it true, so the
        // next run sets the glossary element types again.
        firstRun = false;
		return output;
	}
	
	/**
	 * Execute the specified method in the current decision's engine.
	 * This OpenRulesEngine's method is expected to take no arguments
	 * and returns Object.
	 * @param methodName
	 * @return Object
	 */
	public Object execute(String methodName) {
		
		String msg = "Decision method not defined";
		if (methodName == null) {
			engine.log(msg);
		}
		// The method name is trimmed, and the method is run with no arguments.
		String method = methodName.trim();
		if (method.equals("")) {
			engine.log(msg);
		}
		return getEngine().run(method);
	}
	
	/**
	 * Execute the specified method with the specified array of Object's arguments in the current
	 * decision's engine. 
	 * @param methodName
	 * @param params
	 * @return Object
	 */
	public Object execute(String methodName, Object[] params) {
		return getEngine().run(methodName,params);
	}
	
	/**
	 * Execute the specified method with the specified Object's argument in the current
	 * decision's engine. 
	 * @param methodName
	 * @param param
	 * @return Object
	 */
	public Object execute(String methodName, Object param) {
		return getEngine().run(methodName,param);
	}
	
	/**
	 * Return the DecisionExecutionPath for this decision.
	 * @return DecisionExecutionPath
	 */
	public DecisionExecutionPath getExecutionPathBuilder() {
		return executionPath;
	}

	/**
	 * Return the DecisionExecutionPath for this decision.
	 * @param goal
	 * @return DecisionExecutionPath
	 */
	public DecisionExecutionPath getExecutionPathBuilder(String goal) {
		return executionPath;
	}

	/**
	 * Return the DecisionExecutionPath for this decision.
	 * If it has not yet been instantiated, it is created by this method.
	 * @return DecisionExecutionPath
	 */
	public DecisionExecutionPath getExecutionPath() {
		if (executionPath == null) {
			Log.info("Build a new Decision Execution Path for decision "+getName());
			executionPath = new DecisionExecutionPath(this);
		}
		return executionPath;
	}
	
	/**
	 * Init the DecisionExecutionPath for this decision choosing a goal.
	 * If it has not yet been instantiated, it is created by this method.
	 * @param goal
	 * @return DecisionExecutionPath
	 */
	public DecisionExecutionPath getExecutionPath(String goal) {
		
		this.getExecutionPath();
		Log.info("Define goal '"+goal+"'");
		this.executionPath.define(goal);
		
		return this.executionPath;
	}

	/**
	 * Init the DecisionExecutionPath for this decision choosing a goal.
	 * If it has not yet been instantiated, it is created by this method.
	 * @param goal
	 * @return DecisionExecutionPath
	 */
	public DecisionExecutionPath setExecutionPath(String goal) {
		
		return getExecutionPath(goal);
	}
	
	
	/**
	 * Save the execution path of this decision and log the number of warnings.
	 * @param decisionName
	 * @param decisionFile an execution decision file name if different from the decision's name.
	 * @param additionalDecisions
	 */
	public void buildExecutionPath(String decisionName, String decisionFile, boolean additionalDecisions) {
			  
		DecisionExecutionPath path = this.getExecutionPath();
		path.save(decisionName, decisionFile, additionalDecisions);
		this.log("Number of Warnings: "+path.getNumberOfWarnings());
	}

	/**
	 * Save the execution path of this decision and log the number of warnings.
	 * @param decisionName
	 * @param decisionFile - an execution decision file name if different from the decision's name.
	 */
	public void buildExecutionPath(String decisionName, String decisionFile) {
			  
		this.buildExecutionPath(decisionName, decisionFile, false);
	}
	
	/**
	 * Return the decision name for the given goal name.
	 * @param goal
	 * @return "Decision" followed by the goal without spaces and dashes
	 */
	public String getDecisionNameUsingGoal(String goal) {
		
        // Removes only spaces and dashes, so "Loan-Amount Due" gives "DecisionLoanAmountDue". All
        // other characters are kept.
        StringBuilder chars = new StringBuilder();
        for (int i=0; i<goal.length(); i++) {
        	char c = goal.charAt(i);
        	if (c != ' ' && c != '-') {
        		chars.append(c);
        	}
        }
        String goalWithoutSpaces = chars.toString();
        return "Decision"+goalWithoutSpaces;
	}
	
	public static String GOALS_PREFIX = "GoalsFor";
	public String[] getGoals() {
		
		return getGoals(false);
	}
	
	// Goals are cached after the first successful lookup. The goals method is named "get" +
	// GOALS_PREFIX + decision name, e.g. "getGoalsForLoan" for a decision named "Loan". When it is
	// missing, a top-level lookup falls back to the execution path's output variables. A lookup
	// for an imported decision leaves goals null, so it is retried on the next call.
	public String[] getGoals(boolean forImportedDecision) {
		
		if (goals == null) {
			String methodName = "get"+GOALS_PREFIX+this.getName();
			try {
			    goals = (String[]) execute(methodName);
			}
			catch (Exception e) {
				log("The method "+methodName+" not found");
				if (!forImportedDecision) {
				    goals = this.getExecutionPath().getOutputDecisionVariables();
				}
			}
		}
		return goals;
	}
	
	/**
	 * Tell if current Decision has not been executed yet.
	 * 
	 * @return true if current Decision has not been executed yet.
	 */
	public boolean isFirstRun() {
		
		return firstRun;
	}
	
   /**
	 * Reset firstRun flag for the current Decision.
	 * 
	 * @param firstRun
	 */
	public void setFirstRun(boolean firstRun) {
		
		this.firstRun = firstRun;
	}

	/**
	 * Returns the saved run log of the current Decision.
	 * @return the saved run log, or null if the run log is not saved
	 */
	public Vector<String> getRunLog() {
		
		return runLog;
	}

	/**
	 * Prints the saved log for the current Decision to OpenRulesEngine Log.
	 * 
	 */
	public void printSavedRunLog() {
		
		if (saveRunLog) {
			Log.info("Print saved run log");
			Iterator<String> iter = runLog.iterator();
			while (iter.hasNext()) {
				Log.info(iter.next());
			}
		}
	}
	
	/**
	 * Prints the saved log for the current Decision to the specified file
	 * @param filename
	 */
	public void printSavedRunLog(String filename) {
			
  	    try {
            PrintStream out = new PrintStream (filename, "UTF-8");
            if (saveRunLog) {
    			Log.info("Print saved run log to "+filename);
    			Iterator<String> iter = runLog.iterator();
    			while (iter.hasNext()) {
    				out.println(iter.next());
    			}
    		}
            out.close();
		 }
		 catch (Exception e) {
			Log.error("Cannot print saved run log to the file "+filename);
		 }

	}

	/**
	 * Sets the flag for saving the current Decision's log while it is traced.
	 * 
	 * @param truefalse true or false
	 */
    public void saveRunLog(boolean truefalse) {
		
		this.saveRunLog = truefalse;
		if (saveRunLog) {
			runLog = new Vector<String>();
		}
	}

	/**
	 * Log the message for Decision class.
	 * 
	 * @param text String
	 * 
	 */
	public void log(String text) {
        
    	if (saveRunLog) {
    		runLog.add(text);
    	}

    	engine.log(text);
	}

	/**
	 * Log the message for Decision class.
	 * 
	 * @param object Object
	 * 
	 */
	public void log(Object object) {
		if (object != null) {
			this.log(object.toString());
		}
	}

   /**
	 * Returns a human-readable information about current decision.
	 * 
	 * @return a human-readable information about current decision
	 */
	public String toString() {
		
		return "Decision: "+name+" Glossary size: "+getGlossary().size();
	}

	public void setName(String name) {
		this.name = name;
	}

    /**
     * Returns the name of the current decision's run.
     * 
     * @return the name of the current decision's run.
     */
	public String getRunName() {
		
		return runName;
	}

	/**
	 * Set a new name for the current decision's run.
	 * @param runName
	 */
	public void setRunName(String runName) {
		this.runName = runName;
	}

	public Object getOutput() {
		return output;
	}

	public void setOutput(Object output) {
		this.output = output;
	}

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}
	
    /**
	 * Return the decision variable value.
	 *
	 * @return Decision variable value, or the name itself if the value is null.
	 */
	public Object getVarValue(String name) {

		Object result = getGlossary().getVarValue(name);
		// A variable without a value yields its own name, so callers cannot tell an unset variable
		// from one whose value equals its name.
		if (result == null) {
			result = name;
		}
		return result;
	}

	/**
	 * Returns true if the specified decision variable is unknown.
	 * @param varName
	 * @return true if the specified decision variable is unknown
	 */
	public boolean isVarUnknown(String varName) {
		
		return getGlossary().getGlossaryElement(varName).isUnknown();
	}

	/**
	 * Expand any $RULE_ID macro in the input string to the current rule id.
	 * @param message
	 * @return expanded string
	 */
	public String macro(String message) {
		if (message == null) return null;
		// Only the first "$RULE_ID" is expanded. For example, "Rule $RULE_ID fired" with rule id
		// "R7" gives "Rule R7 fired", and with no rule id it gives "Rule ? fired". A null message
		// is returned as null.
		int ind = message.indexOf("$RULE_ID");
		if (ind >= 0) {
			StringBuffer buf = new StringBuffer();
			if (ind > 0) {
				buf.append(message.substring(0,ind));
			}
			String id = getRuleId();
			if (id == null) {
				id = "?";
			}
			buf.append(id);
			// 8 is the length of "$RULE_ID". Text after the macro is copied unchanged, so later
			// occurrences stay as they are.
			int next = ind + 8;
			if (next < message.length()) {
			    buf.append(message.substring(next));
			}
			message = buf.toString();
		}
		return message;
	}

	/**
	 * Return the array of String values corresponding to the specified variable.
	 * @param variableName
	 * @return the array of String values corresponding to the specified variable
	 */
	public String[] getStringArray(String variableName) {
		
		return getGlossary().arrayHandler.getStringArray(variableName);
	}

	/**
	 * Return the array of int values corresponding to the specified variable.
	 * @param variableName
	 * @return the array of int values corresponding to the specified variable
	 */
	public int[] getIntArray(String variableName) {
		
        return getGlossary().arrayHandler.getIntArray(variableName);
	}
	
   /**
	 * Return the array of long values corresponding to the specified variable.
	 * @param variableName
	 * @return the array of long values corresponding to the specified variable
	 */
	public long[] getLongArray(String variableName) {
	
	    return getGlossary().arrayHandler.getLongArray(variableName);
	}
	
	/**
	 * Return the array of double values corresponding to the specified variable.
	 * @param variableName
	 * @return the array of double values corresponding to the specified variable
	 */
	public double[] getDoubleArray(String variableName) {
	
		return getGlossary().arrayHandler.getDoubleArray(variableName);
	}
	
	/**
	 * Return the array of BigDecimal values corresponding to the specified variable.
	 * @param variableName
	 * @return the array of BigDecimal values corresponding to the specified variable
	 */
	public BigDecimal[] getBigDecimalArray(String variableName) {
	
		return getGlossary().arrayHandler.getBigDecimalArray(variableName);
	}

    /**
     * Return the integer value corresponding to the specified variable.
     * @param name
     * @return integer value
     */
	public int getInt(String name) {

		return getGlossary().getInt(name);
	}

    /**
     * Return the long integer value corresponding to the specified variable.
     * @param name
     * @return long integer value
     */
	public long getLong(String name) {
		
		return getGlossary().getLong(name);
	}

    /**
     * Return the real value corresponding to the specified variable.
     * @param name
     * @return real value
     */
	public double getReal(String name) {
		
		return getGlossary().getReal(name);
	}

    /**
     * Return the big decimal value corresponding to the specified variable.
     * @param name
     * @return big decimal value
     */
     public BigDecimal getBigDecimal(String name) {
		
		return getGlossary().getBigDecimal(name);
	}
	
    /**
     * Return the string value corresponding to the specified variable.
     * @param name
     * @return string value
     */
	public String getString(String name) {

		return getGlossary().getString(name);
	}

    /**
     * Return the date value corresponding to the specified variable.
     * @param name
     * @return date value
     */
	public Date getDate(String name) {

        return getGlossary().getDate(name);
	}

    /**
     * Return the boolean value corresponding to the specified variable.
     * @param name
     * @return boolean value
     */
	public boolean getBool(String name) {
		
		return getGlossary().getBool(name);
	}


	public final Object getBusinessObject(String businessConcept) {
		
		return getGlossary().getBusinessObject(businessConcept);
	}

	public Object getObject(String name) {
		
		return getGlossary().getObject(name);
	}

	public Object[] getObjects(String arrayName) {

		return (Object[]) getGlossary().getObject(arrayName);
	}
	
	public boolean isDecisionVariable(String name) {
		return getGlossary().isDecisionVariable(name);
	}

	/**
	 * Return the CollectionHandler for this decision.
	 * The handler is lazily built on demand.
	 * @return CollectionHandler
	 */
	public CollectionHandler getCollectionHandler() {
		if (collectionHandler == null) {
			collectionHandler = new CollectionHandler(this);
		}
		return collectionHandler;
	}

	public void setCollectionHandler(CollectionHandler collectionHandler) {
		this.collectionHandler = collectionHandler;
	}

	/**
	 * Evaluate the assertion: arrayName.oper(element)
	 * For example:
	 *  evaluateIntArray("Numbers",">","1")
	 * @param arrayName a integer array variable
	 * @param oper e.g.: ">","contains",...
	 * @param condition a value
	 * @return true or false
	 */
	public boolean evaluateIntArray(String arrayName, String oper, String condition) {
		CollectionHandler collectionHandler = this.getCollectionHandler();
		return collectionHandler.evaluateIntArray(arrayName,oper,condition);
	}

	/**
	 * Evaluate the assertion: arrayName.oper(element)
	 * For example:
	 *  evaluateLongArray("Numbers",">","1")
	 * @param arrayName a long array variable
	 * @param oper e.g.: ">","contains",...
	 * @param condition a value
	 * @return true or false
	 */
	public boolean evaluateLongArray(String arrayName, String oper, String condition) {
		CollectionHandler collectionHandler = this.getCollectionHandler();
		return collectionHandler.evaluateLongArray(arrayName,oper,condition);
	}

	/**
	 * Evaluate the assertion: arrayName.oper(element)
	 * For example:
	 *  evaluateBigDecimalArray("Numbers",">","1")
	 * @param arrayName a BigDecimals array variable
	 * @param oper e.g.: ">","contains",...
	 * @param condition a value
	 * @return true or false
	 */
	public boolean evaluateBigDecimalArray(String arrayName, String oper, String condition) {
		CollectionHandler collectionHandler = this.getCollectionHandler();
		return collectionHandler.evaluateBigDecimalArray(arrayName,oper,condition);
	}

	/**
	 * Evaluate the assertion: arrayName.oper(element)
	 * For example:
	 *  evaluateDoubleArray("Numbers",">","1")
	 * @param arrayName a double array variable
	 * @param oper e.g.: ">","contains",...
	 * @param condition a value
	 * @return true or false
	 */
	public boolean evaluateDoubleArray(String arrayName, String oper, String condition) {
		CollectionHandler collectionHandler = this.getCollectionHandler();
		return collectionHandler.evaluateDoubleArray(arrayName,oper,condition);
	}

	/**
	 * Assign a decision variable with a feature selected from a int array
	 * using the specified indicator as the feature selection  method. For example:
	 * assignIntArrayFeature("countContains","isIncreasing","Collection")
	 * @param variableName a decision variable
	 * @param indicator the name of the feature selection method
	 * @param arrayName an integer array
     */
	public void assignIntArrayFeature(String variableName, String indicator, String arrayName) {
		CollectionHandler collectionHandler = this.getCollectionHandler();
		collectionHandler.assignIntArrayFeature(variableName, indicator, arrayName);
	}

	/**
	 * Assign a decision variable with a feature selected from a long array
	 * using the specified indicator as the feature selection  method. For example:
	 * assignLongArrayFeature("countContains","isIncreasing","Collection")
	 * @param variableName a decision variable
	 * @param indicator the name of the feature selection method
	 * @param arrayName a long integer array
     */
	public void assignLongArrayFeature(String variableName, String indicator, String arrayName) {
		CollectionHandler collectionHandler = this.getCollectionHandler();
		collectionHandler.assignLongArrayFeature(variableName, indicator, arrayName);
	}

	/**
	 * Assign a decision variable with a feature selected from a BigDecimal array
	 * using the specified indicator for the feature selection method. For example:
	 * assignBigDecimalArrayFeature("countContains","isIncreasing","Collection")
	 * @param variableName a decision variable
	 * @param indicator the name of the feature selection method
	 * @param arrayName a BigDecimal array
     */
	public void assignBigDecimalArrayFeature(String variableName, String indicator, String arrayName) {
		CollectionHandler collectionHandler = this.getCollectionHandler();
		collectionHandler.assignBigDecimalArrayFeature(variableName, indicator, arrayName);
	}

	/**
	 * Assign a decision variable with a feature selected from a double array
	 * using the specified indicator for the feature selection method. For example:
	 * assignDoubleArrayFeature("countContains","isIncreasing","Collection")
	 * @param variableName a decision variable
	 * @param indicator the name of the feature selection method
	 * @param arrayName a double array
     */
	public void assignDoubleArrayFeature(String variableName, String indicator, String arrayName) {
		CollectionHandler collectionHandler = this.getCollectionHandler();
		collectionHandler.assignDoubleArrayFeature(variableName, indicator, arrayName);
	}

    /**
     * Assign a decision variable with a feature selected from the array,
     * trying it as an int, double, long and BigDecimal array in turn.
     * @param variableName a decision variable
     * @param oper the name of the feature selection method
     * @param arrayName an array variable
     * @return true if the array was found with one of these types, false otherwise
     */
	public boolean assignArrayFeature(String variableName, String oper, String arrayName) {
		// Tries int, double, long and BigDecimal in that order, and the first array getter that
		// does not throw decides the type. An exception from the assign call itself also moves on
		// to the next type. false means no type succeeded.
		Glossary glossary = getGlossary();
		try {
			glossary.arrayHandler.getIntArray(arrayName);
			assignIntArrayFeature(variableName,oper,arrayName);
			return true;
		}
		catch (Exception eInt) {
			try {
				glossary.arrayHandler.getDoubleArray(arrayName);
				assignDoubleArrayFeature(variableName,oper,arrayName);
				return true;
			}
			catch (Exception eDouble) {
				try {
					glossary.arrayHandler.getLongArray(arrayName);
					assignLongArrayFeature(variableName,oper,arrayName);
					return true;
				}
				catch (Exception eLong) {
					try {
						glossary.arrayHandler.getBigDecimalArray(arrayName);
						assignBigDecimalArrayFeature(variableName,oper,arrayName);
						return true;
					}
					catch (Exception e) {
					}
				}
			}
		}
		return false;
	}


	public boolean evaluateMap(String mapName, String key, String expectedValue) {
		
		CollectionHandler collectionHandler = this.getCollectionHandler();
		return collectionHandler.evaluateMap(mapName,key,expectedValue);
	}

	public void assignMap(String mapName, String key, String value) {
		
		CollectionHandler collectionHandler = this.getCollectionHandler();
		collectionHandler.assignMap(mapName,key,value);
	}

    /**
	 * Assign the specified integer value to the decision variable.
	 * 
	 * @param name
	 *            the variable name.
	 * @param value
	 *            the integer value.
	 */
	public void setInt(String name, int value) {

		getGlossary().setInt(name, value);
	}

    /**
	 * Assign the specified long integer value to the decision variable.
	 * 
	 * @param name
	 *            the variable name.
	 * @param value
	 *            the long integer value.
	 */
    public void setLong(String name, long value) {
		
		getGlossary().setLong(name, value);
	}

    /**
	 * Assign the specified real value to the decision variable.
	 * 
	 * @param name
	 *            the variable name.
	 * @param value
	 *            the real value.
	 */
    public void setReal(String name, double value) {
    		
		getGlossary().setReal(name, value);
	}

    /**
	 * Assign the specified string value to the decision variable.
	 * 
	 * @param name
	 *            the variable name.
	 * @param value
	 *            the string value.
	 */
    public void setString(String name, String value) {
    		
		getGlossary().setString(name, value);
	}

    /**
	 * Assign the specified date value to the decision variable.
	 * 
	 * @param name
	 *            the variable name.
	 * @param date
	 *            the date value.
	 */
    public void setDate(String name, java.util.Date date) {
    		
		getGlossary().setDate(name, date);
	}

    /**
	 * Assign the specified boolean value to the decision variable.
	 * 
	 * @param name
	 *            the variable name.
	 * @param value
	 *            the boolean value.
	 */
    public void setBool(String name, boolean value) {
    	
		getGlossary().setBool(name, value);
	}
	
	public Object getDecisionObject(String name) {
		
		return getGlossary().getBusinessObject(name);
	}

	
	/**
	 * Compares the decision's integer variable value with the specified value
	 * using the specified operator.
	 * @param name
	 * @param op
	 * @param value
	 * @return true or false
	 */
	public boolean compareInt(String name, String op, int value) {
		
		Oper oper = new Oper(op);
		return oper.compare(getGlossary().getInt(name), value);
	}

	/**
	 * Compares two decision's integer variable values using the specified operator.
	 * @param name1
	 * @param op
	 * @param name2
	 * @return true or false
	 */
	public boolean compareInt(String name1, String op, String name2) {
		
		Oper oper = new Oper(op);
		return oper.compare(getGlossary().getInt(name1), getGlossary().getInt(name2));
	}

	/**
	 * Compares the decision's real variable value with the specified value
	 * using the specified operator.
	 * @param name
	 * @param op
	 * @param value
	 * @return true or false
	 */
	public boolean compareReal(String name, String op, double value) {

		Oper oper = new Oper(op);
		return oper.compare(getGlossary().getReal(name),value);
	}

	/**
	 * Compares two decision's real variable values using the specified operator.
	 * @param name1
	 * @param op
	 * @param name2
	 * @return true or false
	 */
	public boolean compareReal(String name1, String op, String name2) {
		
		Oper oper = new Oper(op);
		return oper.compare(getGlossary().getReal(name1),getGlossary().getReal(name2));
	}

	/**
	 * Compares the decision's domain variable value with the specified domain value
	 * using the specified operator.
	 * @param name
	 * @param op
	 * @param domain
	 * @return true or false
	 */
	public boolean compareDomain(String name, String op, String domain) {
		
		Oper oper = new Oper(op);
		return oper.compare(getGlossary().getString(name),domain);
	}

	/**
	 * Compares the decision's boolean variable value with the specified boolean value
	 * using the specified operator.
	 * @param name
	 * @param op
	 * @param value
	 * @return true or false
	 */
	public boolean compareBool(String name, String op, boolean value) {

		Oper oper = new Oper(op);
		return oper.compare(getGlossary().getBool(name),value);
	}
	
	/**
	 * Compares two decision's boolean variable values using the specified operator.
	 * @param name1
	 * @param op
	 * @param name2
	 * @return true or false
	 */
	public boolean compareBool(String name1, String op, String name2) {

		Oper oper = new Oper(op);
		return oper.compare(getGlossary().getBool(name1),getGlossary().getBool(name2));
	}
	
	/**
	 * Compares the decision's date variable value with the specified date
	 * using the specified operator.
	 * @param name
	 * @param op
	 * @param date
	 * @return true or false
	 */
	public boolean compareDate(String name, String op, java.util.Date date) {
		
		Oper oper = new Oper(op);
		return oper.compare(getGlossary().getDate(name),date);
	}

	/**
	 * Compares two decision's date variable values using the specified operator.
	 * @param name1
	 * @param op
	 * @param name2
	 * @return true or false
	 */
	public boolean compareDate(String name1, String op, String name2) {
		
		Oper oper = new Oper(op);
		return oper.compare(getGlossary().getDate(name1),getGlossary().getDate(name2));
	}
	
	/**
	 * Compares the decision's string variable value with the specified string
	 * using the specified operator.
	 * @param name
	 * @param op
	 * @param value
	 * @return true or false
	 */
	public boolean compareString(String name, String op, String value) {
		
		Oper oper = new Oper(op);
		return oper.compare(getGlossary().getString(name),value);
	}

    /**
   	 * Compares the decision's variable with the specified value using the given operation.
   	 * Returns <code>true</code> if the comparison is successful or <code>false</code> 
   	 * otherwise. 
   	 * 
   	 * @param name the decision variable's name.
   	 * @param op the comparison operator
   	 * @param value a value 
   	 * @return <code>true</code> if the comparison is successful or <code>false</code> otherwise. 
   	 */
	public final boolean compare(String name, Oper op, String value) {
		
		return getGlossary().compare(name,op,value);
	}
 
	   /**
	   	 * Compares the decision's variable with the specified array of value using the given operation.
	   	 * Returns <code>true</code> if the comparison is successful or <code>false</code> 
	   	 * otherwise. 
	   	 * 
	   	 * @param name the decision variable's name.
	   	 * @param op the comparison operator
	   	 * @param compareValues an array of values 
	   	 * @return <code>true</code> if the comparison is successful or <code>false</code> otherwise. 
	   	 */
		public final boolean compare(String name, Oper op, String[] compareValues) {
			
			return getGlossary().compare(name,op,compareValues);
		}


   /**
	 * Returns <code>true</code> if the decision variable
	 * is equals to the given string value.
	 *  
	 * @param name the decision variable name.
	 * @param value a string value.
	 * 
	 * @return <code>true</code> if the decision variable
	 * is equals to the given string value.
	 */
	final public boolean compare(String name, String value) {
		
		return getGlossary().compare(name,value);
	}
	
	/**
	 * Assign the decision variable the specified value.
	 * 
	 * @param name the decision variable's name.
	 * @param op the assignment operator
	 * @param value a value string.
	 */
	public final void assign(String name, Oper op, String value) {

		getGlossary().assign(name,op,value);
	}

	
	/**
	 * Assign the decision variable with the selected feature
	 * @param name the decision variable's name.
	 * @param operator the assignment operator
	 * @param compareValues an array of values string.
	 */
	public final void assign(String name, Oper operator, String[] compareValues) {

		getGlossary().assign(name,operator,compareValues);
	}
	
	public final void assign(String name, String value) {
		
		getGlossary().assign(name,value);
	}
	
    // Every entry stored here is also stored in each imported decision, recursively through their
    // own put, so sub-decisions see the same named values as their parent. Because of this,
    // importedDecisions must exist before the first put. init creates it before it stores
    // "Glossary".
    public Object put(String key, Object value) {
    	
    	super.put(key,value);
    	Iterator<Decision> iterator = importedDecisions.iterator();
    	while (iterator.hasNext()) {
    		Decision decision = iterator.next();
    		decision.put(key, value);
    	}
    	return value;
    }
	
	// Registers the object in this Glossary and then in every imported decision's, recursively.
	public final void useBusinessObject(String businessConcept, Object object) {
		getGlossary().useBusinessObject(businessConcept, object);
    	Iterator<Decision> iterator = importedDecisions.iterator();
    	while (iterator.hasNext()) {
    		Decision decision = iterator.next();
    		decision.useBusinessObject(businessConcept, object);
    	}
	}

	public boolean isTraceOn() {

		String trace = (String) get("trace");
	    // Tracing is on when "trace" is unset or equals "On" in any case. Any other value turns it
	    // off.
	    if (!"On".equalsIgnoreCase(trace) && trace != null) {
	    	return false;
	    }
		return true;
	}

	public boolean isReportOn() {

		// The lowercase key wins when both are present. Reporting is on only for "On", ignoring
		// case, and is off when neither key is set.
		String report = (String) get("report");
		if (report == null) {
			report = (String) get("Report");  // Try to capitalize Report variable name
		}
		if ("On".equalsIgnoreCase(report)) {
			return true;
		}

		return false;
	}

	
	public boolean isFEELOn() {

		String feel = (String) get("FEEL");
		if ("On".equalsIgnoreCase(feel)) {
			return true;
		}

		return false;
	}

	public char getLongNameIndicator() {

		// Only the first character of the configured value is used. Without one the default is
		// Context.APOSTROPHE.
		String indicator = (String) get("LONG_NAME_INDICATOR");
		if (indicator != null) {
			return indicator.charAt(0);
		}
		return Context.APOSTROPHE;
	}

	public void newTest(String id) {
		currentTest = new DecisionTest(id);
		tests.add(currentTest);
	}

	public void addTestObject(String businessConcept, Object object) {
		currentTest.addDecisionObject(businessConcept, object);
	}

	public void addExpectation(String variableName, String value) {
		currentTest.addExpectation(variableName, value);
	}

	public ArrayList<DecisionTest> readTestCases(String decisionTests) {
		// The list is reset before running the table because the table's rows call newTest, which
		// appends to it. newTest must come before addTestObject and addExpectation, which act on
		// the latest test.
		tests = new ArrayList<>();
		execute(decisionTests,this); // This will fill the array 'tests' of test cases for this decision

		if (tests.isEmpty()) {
			this.log("DecisionTest table "+decisionTests+" haven't produced any tests");
		}

		return tests;
	}

	public ArrayList<DecisionTest> getTests() {
		return tests;
	}

	public void setTests(ArrayList<DecisionTest> tests) {
		this.tests = tests;
	}

	public boolean executeOneTest(String testId) {
		for (int i=0; i< tests.size(); i++) {
			DecisionTest test = tests.get(i);
			if (testId.equals(test.getId())) {
				return this.executeOneTest(test);
			}
		}
		return false;
	}

	public boolean executeOneTest(DecisionTest test) {
		long starttime = System.currentTimeMillis();
		// Enabling the run log allocates a fresh log, so after each test it holds only that test's
		// messages.
		this.saveRunLog(true); // Observing what happens in test
		this.log("\nRUN TEST: "+test.getId()+" "+Log.timestamp());

		HashMap<String,Object> decisionObjects = test.getDecisionObjects();
		Iterator decisionObjectIterator = decisionObjects.entrySet().iterator();
		while (decisionObjectIterator.hasNext()) {
			Map.Entry pairs = (Map.Entry) decisionObjectIterator.next();
			String concept = (String) pairs.getKey();
			// Whitespace is removed from concept names, so "Loan Request" is stored as
			// "LoanRequest". It is stored as a map entry and as a business object, and in all
			// imported decisions.
			concept = concept.replaceAll("\\s+","");
			Object object = pairs.getValue();
			this.putObject(concept, object);
			this.useBusinessObject(concept, object);
		}

		setRunName(test.getId());
		execute(true);

		HashMap<String,String> expectations = test.getExpectations();
		Iterator expectationIterator = expectations.entrySet().iterator();
		boolean result = true;
		this.log("Validating results for the test <"+test.getId()+">");
		Oper op = new Oper("=");
		// Every expectation is checked with "=" against the glossary value. All mismatches are
		// recorded on the test rather than stopping at the first one.
		while (expectationIterator.hasNext()) {
			Map.Entry pairs = (Map.Entry) expectationIterator.next();
			String variable = (String) pairs.getKey();
			String expectedValue = (String) pairs.getValue();
			if (!getGlossary().compare(variable,op,expectedValue)) {
				Object actualValue = getGlossary().getVarValue(variable);
				test.addMismatch(variable, actualValue, expectedValue);
				this.log("MISMATCH: variable '"+variable+"' has value '"+actualValue
						+"' while '"+expectedValue+"' was expected");
				result = false;
			}
		}
		if (result) {
			this.log(test.getId()+" was successful");
		}
		else {
			this.log(test.getId()+" was unsuccessful");
		}
		this.log("Executed test "+test.getId()+" in "+(System.currentTimeMillis()-starttime)+" ms");
		return result;
	}


	/**
	 * Test this decision using the specified path for the decision tests table
	 * @param decisionTests
	 * @return true if all test were successful, or false otherwise
	 */
	public boolean test(String decisionTests) {
		long starttime = System.currentTimeMillis();
		readTestCases(decisionTests);
		this.log("Read all tests cases in "+(System.currentTimeMillis()-starttime)+" ms");
		boolean result = test(tests);
		this.log("Executed all tests cases in "+(System.currentTimeMillis()-starttime)+" ms - "+Log.timestamp());
		return result;
	}

	/**
	 * Test this decision using the specified array of tests
	 * @param decisionTests
	 * @return true if all test were successful, or false otherwise
	 */
	public boolean test(ArrayList<DecisionTest> decisionTests) {
		// Replaces the stored tests, and an empty list counts as failure. Every test runs, even
		// after an earlier one failed.
		this.setTests(decisionTests);
		if (tests.isEmpty()) return false;
		int numberOfFailedTests = 0;
		for (int i=0; i< tests.size(); i++) {
			DecisionTest test = tests.get(i);
			boolean result = this.executeOneTest(test);
			if (!result) {
				numberOfFailedTests++;
			}
		}
		if (numberOfFailedTests > 0) {
			this.log(numberOfFailedTests+" test(s) out of "+tests.size()+" failed!");
			return false;
		}
		this.log("All "+tests.size()+" tests succeeded!");
		return true;
	}

	public boolean hasMismatches() {
		// Requires tests to be set first through readTestCases, setTests or test.
		for (int i=0; i< tests.size(); i++) {
			DecisionTest test = tests.get(i);
			if (!test.getMismatches().isEmpty()) {
				return true;
			}
		}
		return false;
	}

	public DecisionMismatch[] getMismatches() {
		ArrayList<DecisionMismatch> list = new ArrayList<>();
		for (int i=0; i< tests.size(); i++) {
			DecisionTest test = tests.get(i);
			ArrayList<DecisionMismatch> mismatches = test.getMismatches();
			if (!mismatches.isEmpty()) {
				for (int j=0; j< mismatches.size(); j++) {
					list.add(mismatches.get(j));
				}
			}
		}
		// Returns null rather than an empty array when no test recorded a mismatch. Otherwise the
		// order follows the tests, then each test's own mismatches.
		if (list.isEmpty()) return null;
		DecisionMismatch[] array = new DecisionMismatch[list.size()];
		for (int k=0; k< array.length; k++) {
			array[k] = list.get(k);
		}

		return array;
	}

	public List<com.renvarix.types.Error> getErrors() {
		return errors;
	}

	public void setErrors(List<com.renvarix.types.Error> errors) {
		this.errors = errors;
	}

	public void cleanErrors() {
        // A new list replaces the old one, so a list obtained earlier from getErrors keeps the
        // previous errors.
        errors = new ArrayList();
	}

	public void addError(String type, String explanation) {
		com.renvarix.types.Error error = new com.renvarix.types.Error();
		error.setType(type);
		error.setExplanation(explanation);
		// Requires the errors list that init and prepare create through cleanErrors. A list passed
		// to setErrors is appended to directly.
		errors.add(error);
	}

	public boolean hasNoErrors() {
		return errors.isEmpty();
	}

	public DynaClass getDynaClass(String className) {
		// The class must be exposed by a no-argument rules method "get" + className, e.g.
		// "getCustomer" for "Customer", that returns a dynamic object. The properties are taken
		// from that instance's fields.
		DynamicObject dynamicObject = (DynamicObject) this.execute("get" + className);
		if (dynamicObject == null) {
			String msg = "Decision's getDynaClass cannot find the xls-method <get" + className + ">";
			Log.error(msg);
			throw new RuntimeException(msg);
		}
		IOpenClass openClass = dynamicObject.getType();
		Log.info("openClass:" + openClass.getName());
		ArrayList<DynaProperty> dynaProperties = new ArrayList<>();
		HashMap fields = dynamicObject.getFields();
		Iterator it = fields.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pair = (Map.Entry) it.next();
			String name = (String) pair.getKey();
			DynamicObjectField field = (DynamicObjectField) openClass.getField(name);
			String type = field.getType().getName();
			Class klass = getClass(type);
			Log.info("Field " + name + " has type: " + type + " class: " + klass.getName());
			DynaProperty property = new DynaProperty(name, klass);
			dynaProperties.add(property);
		}
		// Property order follows the HashMap iteration of the fields, not their declaration order.
		DynaProperty[] arrayOfProperties = new DynaProperty[dynaProperties.size()];
		for (int i = 0; i < arrayOfProperties.length; i++) {
			arrayOfProperties[i] = dynaProperties.get(i);
		}

		return new BasicDynaClass(className, null, arrayOfProperties);
	}

	// Primitive names map to their primitive TYPE. Other names go through Class.forName, so they
	// must be fully qualified and loadable. Any failure becomes a RuntimeException.
	private Class getClass(String type) {
		try {
			if (type.equals("java.util.Date")) {
				return Date.class;
			}
			else if (type.equals("java.util.String")) {
				return String.class;
			}
			else if (type.equals("int")) {
				return java.lang.Integer.TYPE;
			}
			else if (type.equals("double")) {
				return java.lang.Double.TYPE;
			}
			else if (type.equals("long")) {
				return java.lang.Long.TYPE;
			}
			else if (type.equals("float")) {
				return java.lang.Float.TYPE;
			}
			else if (type.equals("boolean")) {
				return java.lang.Boolean.TYPE;
			}
			return Class.forName(type);
		}
		catch (Exception e) {
			String msg = "Cannot create class for type: "+type;
			Log.error(msg);
			throw new RuntimeException(msg);
		}

	}

	public void generateDecisionObject(String className, String packageName, String path) {
		DecisionInterfaceGenerator generator = new DecisionInterfaceGenerator(path);
		generator.generateJavaClass(this, className, packageName);
	}

	public void generateDecisionObjects(String packageName, String path) {
		DecisionInterfaceGenerator generator = new DecisionInterfaceGenerator(path);
		Set<String> businessConcepts = this.getGlossary().getBusinessConcepts();
		Iterator<String> iter = businessConcepts.iterator();
		while (iter.hasNext()) {
			String businessConcept = iter.next();
			businessConcept = businessConcept.replaceAll("\\s+","");
			generator.generateJavaClass(this, businessConcept, packageName);
		}
	}

	/**
	 * Add a business map for a decision.
	 * @param map BusinessMap
	 */
	public void addBusinessMap(BusinessMap map) {
		businessMaps.add(map);
	}

	/**
	 * Create a list of business maps for each business concept in the vocabulary
	 * linking it to a newly created instance of DecisionObject for the given packageName.
	 *
	 * @param packageName - String
	 * @return a list of business maps for each business concept
	 */
	public List<BusinessMap> createBusinessMaps(String packageName) {
		// Appends to the existing list, so calling this twice adds a second map per concept. The
		// returned list is the live field, not a copy.
		Set<String> businessConcepts = this.getGlossary().getBusinessConcepts();
		Iterator<String> iter = businessConcepts.iterator();
		while (iter.hasNext()) {
			String businessConcept = iter.next();
			businessConcept = businessConcept.replaceAll("\\s+","");
			DecisionObject decisionObject = newDecisionObject(packageName, businessConcept);
            BusinessMap businessMap = new BusinessMapImpl(businessConcept,decisionObject);
			businessMaps.add(businessMap);
		}
		return businessMaps;
	}

	/**
	 * Return a new DecisionObject instance using the specified package and the business concept
   	 * @param packageName
	 * @param businessConcept
     * @return new DecisionObject instance
	 */
	public DecisionObject newDecisionObject(String packageName, String businessConcept) {
		try {
			// The class name is the package plus the concept, e.g. "mypkg" and "Customer" give
			// "mypkg.Customer". The class needs a no-argument constructor and must implement
			// DecisionObject. Every failure, including a failed cast, is reported as a missing
			// class.
			Class klass = Class.forName(packageName+"."+businessConcept);
			return (DecisionObject) klass.newInstance();
		}
		catch (Exception e) {
			String msg = "Cannot find class "+businessConcept;
			Log.error(msg);
			throw new RuntimeException(msg);
		}
	}

	/**
	 * Add a business map to the current list of business maps for the given business concept,
	 * linking it to a new instance of DecisionObject from the given packageName
	 * whose attributes are set from the specified hashMap.
	 *
	 * @param packageName - String
	 * @param businessConcept - String
	 * @param hashMap - HashMap
	 */
	public void addBusinessMap(String packageName, String businessConcept, HashMap hashMap) {
		try {
			Class klass = Class.forName(packageName+"."+businessConcept);
			DecisionObject decisionObject = (DecisionObject) klass.newInstance();
			// With a null map the new object keeps its defaults. Map keys and values must be
			// Strings.
			if (hashMap != null) {
				Iterator it = hashMap.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry pairs = (Map.Entry)it.next();
					String name = (String)pairs.getKey();
					String value = (String)pairs.getValue();
					decisionObject.setAttribute(name, value);
				}
			}
			BusinessMap businessMap = new BusinessMapImpl(businessConcept,decisionObject);
			businessMaps.add(businessMap);
		}
		catch (Exception e) {
			String msg = "Cannot find class "+businessConcept;
			Log.error(msg);
			throw new RuntimeException(msg);
		}
	}

	public Object executeWithBusinessMaps() {
		BusinessMap map;
		DecisionObject decisionObject;
		Iterator<BusinessMap> iter = businessMaps.iterator();
		while (iter.hasNext()) {
			map = iter.next();
			decisionObject = map.getDecisionObject();
			// Each mapped object is stored under its concept name, and so in every imported
			// decision, before the run.
			this.put(map.getBusinessConcept(),decisionObject);
		}
		Object output = this.execute();
		iter = businessMaps.iterator();
		return output;
	}

	/**
	 * Creates an Report for a decision.
	 * @param path
	 * @param decisionName
	 * @param decisionRunName
	 */
	public void createRunReport(String path, String decisionName, String decisionRunName) {
		// Only a top-level decision opens its own report. Imported decisions write into the
		// parent's report, which must be created first.
		if (parentDecision == null) {
			report = new Report();
			report.open(path,decisionName,decisionRunName);
		}
		else {
			report = parentDecision.getReport(); // Use report from the parent decision
		}
	}

	@Override
	public IReport getReport() {
		return report;
	}

	@Override
	public void setReport(IReport report) {
		this.report = report;		
	}

	@Override
	/**
	 * Updated the rule that has just fired with the values of the variables used in this rule.
	 */
	public void updateReportedRule() {

		// Rule values are recorded only when reporting is switched on and a report exists.
		if (this.isReportOn() && report != null) {
			ReportInMemory reportInMemory = this.getReport().getReportInMemory();
			RuleInMemory currentRule = reportInMemory.getCurrentRule();
			if (currentRule == null) {
				return;
            }
			String ruleText = currentRule.getRule();
			ArrayList<String> variableNames = this.getGlossary().getNamesOfAllVariables();
			Iterator<String> iterator = variableNames.iterator();
			while (iterator.hasNext()) {
				String name = iterator.next();
				// This is a plain substring search. Any variable whose name appears anywhere in
				// the rule text is recorded, including a name that is part of a longer name.
				if (ruleText.indexOf(name) >= 0) {
					Object value = this.getGlossary().getVarValue(name);
					currentRule.addVariableValue(name,value);
				}
			}
		}
	}

	public void closeReport() {
		// If the decision is an imported decision do nothing since
		// a parent decision uses the same report.
		if (parentDecision == null) {
			report.close();
		}
	}

	//**************************************************************
	//               IMPERATIVE PROGRAMMING FEATURES
	//**************************************************************
	/**
	 * This method runs a business logic component that uses additionally
	 * the break variable to interrupt the execution of the logic component.
	 * @param arrayName a name of the array or list to iterate over
	 * @param rules a logic component responsible for a special processing of each element
	 * @param breakVariable an optional Boolean variable: if it is defined and is set to true,
	 *                      the iteration loops will be interrupted
	 */
	public void iterateWithBreak(String arrayName, String rules, String breakVariable) {

		String elementType = null;
		iterateWithBreak(arrayName, elementType, rules, breakVariable);
	}

	/**
	 * This method runs a business logic component that uses additionally
	 * the break variable to interrupt the execution of the logic component.
	 * @param collectionName a name of the array or list to iterate over
	 * @param elementType a type of an element; if null, it is taken from the first element
	 * @param rules a logic component responsible for a special processing of each element
	 * @param breakVariable an optional Boolean variable: if it is defined and is set to true,
	 *                      the iteration loops will be interrupted
	 */
	public void iterateWithBreak(String collectionName, String elementType, String rules, String breakVariable) {

		if (this.isTraceOn()) {
			this.log("Iterate over "+collectionName+" using rules "+rules
					+(breakVariable==null? "" : " with break '"+breakVariable+"'"));
		}

		Object attribute = this.getObject(collectionName);
		if (attribute instanceof Object[]) {
			Object[] objects = (Object[]) attribute;
			// An empty collection returns without setting the Initialize variable.
			if (objects.length == 0) return;
			if (elementType == null) {
				// Without an explicit type, the type is taken from the first element: its simple
				// class name, or for a DynamicObject the name of its type. All elements are bound
				// under that same concept name.
				elementType = objects[0].getClass().getSimpleName();
				if ("DynamicObject".equals(elementType)) {
					elementType = ((DynamicObject)objects[0]).getType().getName();
				}
			}
			// "Initialize <name>", e.g. "Initialize Customers", is true only while the first
			// element runs and false afterwards, so rules can detect the first pass.
			this.setInitializeVar(collectionName,true);
			for (Object object : objects) {
				this.useBusinessObject(elementType,object);
				this.execute(rules, this);
				this.setInitializeVar(collectionName,false);
				// The break variable is checked after each element is fully processed, so the
				// element that sets it is the last one handled.
				if (breakVariable != null) {
					boolean breakValue = this.getBool(breakVariable);
					if (breakValue) {
						return;
					}
				}
			}
			return;
		}
		else if (attribute instanceof List) {
			List objects = (List) attribute;
			if (objects.isEmpty()) return;
			if (elementType == null) {
				elementType = objects.get(0).getClass().getSimpleName();
				if ("DynamicObject".equals(elementType)) {
					elementType = ((DynamicObject)objects.get(0)).getType().getName();
				}
			}
			this.setInitializeVar(collectionName,true);
			for (Object object : objects) {
				this.useBusinessObject(elementType,object);
				this.execute(rules, this);
				this.setInitializeVar(collectionName,false);
				if (breakVariable != null) {
					boolean breakValue = this.getBool(breakVariable);
					if (breakValue) {
						return;
					}
				}
			}
			return;
		}
		else {
			this.log("Iterate cannot find array or list "+collectionName);
		}
	}

	/**
	 * This method runs a business logic component while iterating over the specified array or list.
	 * @param arrayName a name of the array or list to iterate over
	 * @param rules a logic component responsible for a special processing of each element
	 */
    public void iterate(String arrayName, String rules) {

		iterateWithBreak(arrayName, rules, null);
	}

	/**
	 * This method runs a business logic component while iterating over the specified array.
	 * @param arrayName a name of the array to iterate over
	 * @param arrayType - a type of the array element
	 * @param rules a logic component responsible for a special processing of each array element
	 */
	public void iterate(String arrayName, String arrayType, String rules) {

		if (this.isTraceOn()) {
			this.log("Iterate over array "+arrayName+" of the type "+arrayType+" using rules "+rules);
		}
		// This form expects an array stored under arrayName. A null result is logged and skipped.
		Object[] objects = this.getObjects(arrayName);
		if (objects == null) {
			this.log("Iterate cannot find array "+arrayName);
			return;
		}
		if (objects.length == 0) return;
		this.setInitializeVar(arrayName,true);
		for (int i=0; i<objects.length; i++) {
			this.useBusinessObject(arrayType,objects[i]);
			this.execute(rules, this);
			setInitializeVar(arrayName,false);
		}
	}

	static String LOOP_INITIALIZE_PREFIX = "Initialize ";
	/**
     * Set the variable with a fixed name "Initialize <arrayName>"
     * that signals the first execution of the corresponding logic component
     * for a given array.
     * @param arrayName
     * @param flag
     */
    public void setInitializeVar(String arrayName, boolean flag) {
    	// Failures are ignored, so a glossary without this variable does not stop the loop.
    	try {
            setBool(LOOP_INITIALIZE_PREFIX+arrayName,flag);
    	}
    	catch (Exception ignore) {
    	}
    }

	//***************************************************
	//   SORT SUPPORT
    //***************************************************

    public void sort(String arrayName) {
    	// Default method that implements sorting rules for this kind of DecisionVariable
    	String compareMethod = "Compare"+arrayName.replaceAll("\\W","");
    	sort(arrayName,compareMethod);
    }

    /**
     * Sort the specified array or list using the specified decision method that implements
     *  the comparison logic for this kind of decision variables.
     * @param collectionName
     * @param compareMethodForSort
     */
    public void sort(String collectionName, String compareMethodForSort) {

		if (this.isTraceOn()) {
			this.log("Sort array "+collectionName+" using rules "+compareMethodForSort);
		}
		Object attribute = this.getObject(collectionName);
		if (attribute == null) {
			this.log("Sort cannot find "+collectionName);
			return;
		}
		if (attribute instanceof ComparableDecisionVariable[]) {
			ComparableDecisionVariable[] objects = (ComparableDecisionVariable[]) attribute;
			if (objects.length == 0) return;
			this.sort(objects,compareMethodForSort);
			return;
		}
		else if (attribute instanceof List) {
			List list = (List) attribute;
			if (list.isEmpty()) return;
			this.sort(list,compareMethodForSort);
			return;
		}
		else {
			this.log("Iterate cannot find array or list "+collectionName);
		}
    }

	public void sort(ComparableDecisionVariable[] array) {
		sort(array, null);
	}
	public void sort(ComparableDecisionVariable[] array, String compareMethodForSort) {
	   if (array.length <= 1) return;
	   if (compareMethodForSort == null) {
		   // The default method name comes from the first element's class, e.g. class Offer gives
		   // "CompareOffers".
		   String className = array[0].getClass().getSimpleName();
		   this.compareMethodForSort = "Compare"+className+"s";
	   }
	   else {
		   this.compareMethodForSort =compareMethodForSort;
	   }
	   // Each element is bound to this decision, whose compareMethodForSort was just set, and its
	   // score is reset to 0 before sorting. The sort uses the elements' natural ordering, and
	   // Arrays.sort on objects is stable, so equal elements keep their order.
	   for (int i=0; i<array.length; i++) {
		   array[i].setDecision(this);
		   array[i].setScore(0);
	   }
	   Arrays.sort(array);
    }


	public void sort(List<ComparableDecisionVariable> collection, String compareMethodForSort) {
		// Lists with zero or one element are left untouched, and no compare method is recorded.
		if (collection.size() <= 1) return;
		if (compareMethodForSort == null) {
			String className = collection.get(0).getClass().getSimpleName();
			this.compareMethodForSort = "Compare"+className+"s";
		}
		else {
			this.compareMethodForSort =compareMethodForSort;
		}
		Iterator<ComparableDecisionVariable> iterator = collection.iterator();
		while (iterator.hasNext()) {
			ComparableDecisionVariable variable = iterator.next();
		    variable.setDecision(this);
		    variable.setScore(0);
		}
		// Collections.sort is stable, so elements that compare equal keep their order.
		Collections.sort(collection);
	}
}
