/*
 * Works out which decisions must run, and in what order, to compute a goal variable of a decision,
 * then runs that order or writes it to a book file. The constructor maps each glossary variable to
 * its modifier: an imported decision, or the first engine decision table that outputs the
 * variable. Collecting those tables also fills a map from child tables to the parent tables whose
 * iterate, rules-on-array or sort actions name them. define walks the modifiers depth-first so
 * that the tables a goal depends on come before the goal's own table, putting each child table's
 * top-level parent in its place. execute and save need a path from a prior successful define.
 */
package com.renvarix.ruleengine;

import com.renvarix.datasource.Utils;
import com.renvarix.dt.IDecisionRow;
import com.renvarix.dt.IDecisionTable;
import com.renvarix.dt.ProxyDecisionTable;
import com.renvarix.dt.ProxyFunctionalRow;
import com.renvarix.table.external.DecisionBook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.openl.types.IOpenMethod;
import org.openl.util.Log;

public class DecisionExecutionPath
{
	/**
	 * The decision whose glossary, engine and imported decisions every lookup here goes through.
	 */
	Decision decision;
    String currentGoal;
	/**
	 * Filled once by getAllDecisionTables and reused afterwards; null until the first table
	 * search.
	 */
	ArrayList<IDecisionTable> allDecisionTables; // all per decision
	/**
	 * Maps a child table name to its immediate parent table, the one whose action cells name it;
	 * stays null until processArrayActions registers a first child.
	 */
	HashMap<String,IDecisionTable> childParentDecisionTables;
	/**
	 * Ordered names to run, with dependencies first; each name is checked with contains before
	 * adding, so none appears twice.
	 */
	ArrayList<String> executionPath; // all decisions to execute for a goal
	/**
	 * Built eagerly by the constructor; a glossary variable with neither an imported decision nor
	 * a table that outputs it gets no entry.
	 */
	HashMap<String,DecisionVariableModifier> variablesAndTheirModifiers; // modifiers per decision
	/**
	 * Built lazily by getOutputDecisionVariables from the keys of variablesAndTheirModifiers.
	 */
	String[] outputDecisionVariables; // used for decision definition processing

	/**
	 * Holds modifier names whose dependency scan is still running, so a cycle between tables stops
	 * instead of recursing forever.
	 */
	ArrayList<String> currentModifiers; // needed to avoid infinite recursive loop
	
    /**
     * Counted once per variable for which a second table outputting it was found.
     */
    int numberOfWarnings = 0;
       
    //------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------
    public DecisionExecutionPath(Decision decision)
    {
    	this.decision = decision;
    	currentGoal = null;
    	executionPath = null;
    	allDecisionTables = null;
    	outputDecisionVariables = null;
    	variablesAndTheirModifiers = null;
    	childParentDecisionTables = null;
    	// The modifier map is built here, so the decision's glossary and engine must be ready when
    	// this object is created; the null assignments above make the lazy getters do their full
    	// work.
    	getVariablesAndTheirModifiers();
    	currentModifiers = new ArrayList<String>(); // to avoid infinite recursive loop
    }

    public ArrayList<String> getExecutionPath()
    {
    	return executionPath;
    }
    
    public void setExecutionPath(ArrayList<String> executionPath)
    {
    	this.executionPath = executionPath;
    }
    
    //------------------------------------------------------------
    // define
    //------------------------------------------------------------
    /**
     * Determine the decision sequence needed to execute in order to satisfy the 
     * specified goal and store this sequence as an execution path
     */
    public boolean define(String goal)
    {
		Log.info("Define execution path for " + goal);

    	// A repeat call for the current goal keeps the existing path and skips both the lookup and
    	// the diagnostic log.
    	if (goal.equals(currentGoal)) return true;

    	// Check if goal is defined in the Decision Glossary
    	if (decision.getGlossary().getGlossaryElement(goal) == null)
    	{
    		Log.info("ERROR: Cannot find goal " + goal + " in the Glossary");
    		return false;
    	}
    	currentGoal = goal;
    	// Starting a fresh list drops the path of any previous goal; the recursion below appends
    	// to it.
    	executionPath = new ArrayList<String>();

    	// What is the decision that modifies the goal?
    	DecisionVariableModifier modifier = variablesAndTheirModifiers.get(goal);
    	// A glossary variable with no entry in the modifier map cannot start a path, so the goal
    	// is rejected here.
    	if (modifier == null)
    	{
    		Log.info("Cannot find a decision that modifies the goal " + goal);
    		return false;
    	}
    	
    	// Add the decision that directly modifies the goal, and look recursively for all influenced 
    	// subdecisions and for their subdecisions and so on...
    	addToExecutionPath(goal, modifier);

    	// Diagnostics
		Log.info("AUTOMATICALLY DETERMINED EXECUTION PATH for " + goal + ":");
		// Logged in path order, which is also the order execute will run the steps.
		for (int i=0; i<executionPath.size(); i++)
		{
			Log.info("- " +executionPath.get(i));
		}
    	return true;
    }


    //------------------------------------------------------------
    // addToExecutionPath
    //------------------------------------------------------------
    /**
     * Recursive method for determining the sequence of decisions to execute 
     * in order to satisfy the specified goal
     */
	void addToExecutionPath(String variable, DecisionVariableModifier modifier)
	{
		// The modifier's name, not the variable's, is what gets stored and compared in both lists.
		String modifierName = modifier.getName();
		// Returns on either a finished step or one still open; e.g. table A reads X computed by B,
		// and B reads Y computed by A: the walk from A into B meets A in currentModifiers and
		// returns.
		if (isAlreadyInExecutionPath(modifierName)) return;
		currentModifiers.add(modifierName);  // to avoid infinite recursive loop
		Log.info("addToExecutionPath for variable " + variable + " using its modifier "+ modifier.getName());
		
		// An imported decision has no table, so it goes into the path with no dependency scan.
		if (modifier.getDecisionTable() != null)
		{
			IDecisionTable dt = modifier.getDecisionTable();
			IDecisionRow[] conditions = dt.getConditions();

			// Process conditions
			for (int i=0; i<conditions.length; i++)
			{
				// Every condition row is cast to ProxyFunctionalRow; its description is read as
				// the name of the variable it tests, trimmed to match glossary keys.
				ProxyFunctionalRow condition = (ProxyFunctionalRow)conditions[i];
				String conditionVariable = condition.getDescription().trim();
				DecisionVariableModifier conditionModifier = variablesAndTheirModifiers.get(conditionVariable);
				// The equality check skips a table that tests a variable it also computes, so it
				// is not revisited as its own dependency.
				if (conditionModifier != null && !conditionModifier.equals(modifier))
					addToExecutionPath(conditionVariable, conditionModifier);
			}			

			// Check if there is modifiers of other variables used in this decision table
			Iterator iter = variablesAndTheirModifiers.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry pair = (Map.Entry)iter.next();
				String varName = (String)pair.getKey();
				// if this is our modifier, just skip
				if (variable.equals(varName)) continue;
				
				DecisionVariableModifier cellModifier = (DecisionVariableModifier)pair.getValue();
				Log.debug("Modifier: " + cellModifier.getName() + ". Check if the rules refer to " + varName);
				
				// For assign-template tables only sub-column 1 of the first action row is
				// searched; sub-column 0 is what findDecisionTable reads as the assigned
				// variable's name.
				if (isDecisionTableAssign(dt))
				{
					IDecisionRow[] actions = dt.getActions();
					// expect at least 1 action row containing assignments 
					ProxyFunctionalRow row = (ProxyFunctionalRow)actions[0];
					if (ruleRowContainGoal(row, 1, varName) && !cellModifier.equals(modifier))
					{
						addToExecutionPath(varName, cellModifier);
					}
				}
				else
				{
					// Otherwise every cell of every action and condition row is searched by
					// substring, so a variable named "Rate" also matches a cell holding "TaxRate".
					if (ruleRowsContainGoal(dt.getActions(), varName) ||
						 	ruleRowsContainGoal(conditions, varName))
					{
						if (!cellModifier.equals(modifier))
						{
							addToExecutionPath(varName, cellModifier);
						}
					}
				}
			}
		}
		
		// Add our modifier to the execution path
		if (!executionPath.contains(modifierName)) 
		{
			// Reached only after all dependencies have been appended, which gives the path its
			// dependency-first order.
			Log.info("add " + modifierName + " to the execution path for " + variable);
			// A child table runs through its parent's action, so the top-level parent takes its
			// place in the path.
			IDecisionTable parent = getParentDecisionTable(modifierName);
			if (parent != null)
			{
				Log.debug("Modifier '" + modifierName + "' replaced by its parent decision table " + parent.getName());
				modifierName = parent.getName();
			}
			// Another child of the same parent may have added it already.
			if (!executionPath.contains(modifierName))
			{
				// The contains check is repeated because the name may have changed to the
				// parent's.
				executionPath.add(modifierName);
			}
		    // Clears the in-progress mark, added under the modifier's own name, so the cycle guard
		    // only covers modifiers that are still open.
		    currentModifiers.remove(modifier.getName());
		}
	}

	
    /**
     * Test if the decision table assigns goals or saves output values
     */
	public boolean isDecisionTableAssign(IDecisionTable dt)
	{
		// Assumes every table is a ProxyDecisionTable; any other IDecisionTable makes this cast
		// throw ClassCastException.
		ProxyDecisionTable proxy = (ProxyDecisionTable)dt;
		if ("DecisionTableAssignTemplate".equals(proxy.getTemplate().getName()))
			return true;
		return false;
	}
	
	
	boolean isAlreadyInExecutionPath(String name)
	{
		// True both for steps already placed and for modifiers whose scan is still open.
		if (executionPath.contains(name)) return true;
		if (currentModifiers.contains(name)) return true;
		return false;
	}

	//   ------------------------------------------------------------
	// findDecisionTable
	// Returns the first decision table that contains this goal
	// ------------------------------------------------------------
		
	IDecisionTable findDecisionTable(String goal, IDecisionTable alreadyFoundDecisionTable)
	{
		// The first call collects all tables and, as a side effect, fills the child-to-parent map.
		ArrayList<IDecisionTable> allDecisionTables = getAllDecisionTables();
		for (IDecisionTable dt : allDecisionTables)
		{
			// Skipping the table passed in lets a second call find another table that outputs the
			// same variable.
			if (dt.equals(alreadyFoundDecisionTable)) continue;

			IDecisionRow[] actions;
	
			// In assign-template tables the output variable names sit in sub-column 0 of each rule
			// in the first action row; the j != 0 test skips every other sub-column.
			if (isDecisionTableAssign(dt))
			{
				actions = dt.getActions();
				// expect at least 1 action row containing assignments 
				ProxyFunctionalRow action = (ProxyFunctionalRow)actions[0];
				Object[][] paramValues = action.getParamValues();
				for (int i=0; i<paramValues.length; i++)
				{
					for (int j=0; j<paramValues[i].length; j++)
					{
						if (j != 0) continue;
						// The cell is cast to String and trimmed before comparing; null cells are
						// passed over.
						String varString = (String)paramValues[i][j];
						if (varString != null && goal.equals(varString.trim())) return dt;
					}
				}
				// Assign-template tables are never matched by action descriptions, only by the
				// cells above.
				continue;
			}
						
			// For other tables, each action row's trimmed description is read as the name of the
			// variable it outputs.
			actions = dt.getActions();
			for (int j=0; j<actions.length; j++)
			{
				ProxyFunctionalRow action = (ProxyFunctionalRow)actions[j];
				String outputVariable = action.getDescription().trim();
				if (goal.equals(outputVariable)) return dt;
			}
		}
		// No table outputs the goal; the caller then leaves the variable without a modifier.
		return null;
	}
	
	
	//   ------------------------------------------------------------
	// getVariablesAndTheirModifiers
	// ------------------------------------------------------------
	
    HashMap<String, DecisionVariableModifier> getVariablesAndTheirModifiers()
    {
    	// Built once; later calls return the same map.
    	if (variablesAndTheirModifiers == null)
    	{
    		Glossary glossary = decision.getGlossary();
    		ArrayList<String> allVariables = glossary.getNamesOfAllVariables();    		
    		variablesAndTheirModifiers = new HashMap<String, DecisionVariableModifier>();
        	for (String varName : allVariables)
        	{
        		// An imported decision takes precedence, so no local table is searched for that
        		// variable.
        		Decision importedDecision = decision.getImportedDecisionFor(varName);
        		if (importedDecision != null)
        		{
        			DecisionVariableModifier modifier = new DecisionVariableModifier();
        			modifier.setImportedDecision(importedDecision);
        			Log.info("Variable " + varName + " is calculated using imported decision " + importedDecision.getName());
        			variablesAndTheirModifiers.put(varName, modifier);
        			continue;
        		}
        		
        		// Table order follows the engine's method iterator, so when several tables output
        		// the same variable, the first one found wins.
        		IDecisionTable dt = findDecisionTable(varName, null);
        		if (dt != null)	// modifier found
        		{
        			DecisionVariableModifier modifier = new DecisionVariableModifier();
            		modifier.setDecisionTable(dt);
            		Log.debug("Variable '" + varName + "' is calculated by decision table " + dt.getName());
            		// The parent is only logged here; the swap to the parent happens when the path
            		// is built.
            		IDecisionTable parent = getParentDecisionTable(dt.getName());
            		if (parent != null)
            		{
            			Log.debug("Variable '" + varName + "' will be calculated by its parent decision table " + parent.getName());
            		}
            		variablesAndTheirModifiers.put(varName, modifier);
            		
            		// A second search that excludes dt detects an ambiguous variable; only dt is
            		// kept, and one warning is counted.
            		IDecisionTable dt2 = findDecisionTable(varName, dt);
            		if (dt2 != null)
            		{
            			// generate warning
            			Log.info("Variable '" + varName + "' might be calculated by more than one decision tables: " 
                    			+ dt.getName() + " and " + dt2.getName());
     		    		Log.info("*** WARNING: AUTOMATICALLY GENERATED EXECUTION PATH MAY CONTAIN ERRORS - PLEASE CHECK!!!\n");
            			numberOfWarnings++;
            		}            		
        		}
        	}
    	}
    	return variablesAndTheirModifiers;
    }
    

    //   ------------------------------------------------------------
  	// logVariablesAndTheirModifiers
  	// ------------------------------------------------------------

    public void logVariablesAndTheirModifiers()
    {
    	// Logs nothing if the map has not been built.
    	if (variablesAndTheirModifiers == null) return;
    	Iterator iter = variablesAndTheirModifiers.entrySet().iterator();
    	Log.info("variablesAndTheirModifiers:");
        while (iter.hasNext())
        {
            Map.Entry pair = (Map.Entry)iter.next();
            String varName = (String)pair.getKey();
            DecisionVariableModifier modifier = (DecisionVariableModifier)pair.getValue();
			Log.info("\tVariable: " + varName + " Modifier: " + modifier.getName());
        }
    }
    
    //   ------------------------------------------------------------
  	// logChildParentDecisionTables
  	// ------------------------------------------------------------

    public void logChildParentDecisionTables()
    {
    	// Nothing to log when no iterate, rules-on-array or sort child was ever registered.
    	if (childParentDecisionTables == null) return;
    	Iterator iter = childParentDecisionTables.entrySet().iterator();
    	Log.info("childParentDecisionTables:");
        while (iter.hasNext())
        {
            Map.Entry pair = (Map.Entry)iter.next();
            String child = (String)pair.getKey();
            IDecisionTable parent = (IDecisionTable)pair.getValue();
			Log.info("\tChild: " + child + " Parent: " + parent.getName());
        }
    }
    
    //   ------------------------------------------------------------
   	// getOutputDecisionVariables
   	// ------------------------------------------------------------

    public String[] getOutputDecisionVariables()
    {
    	// Built once from the map's keys, in HashMap iteration order rather than glossary order;
    	// stays null if the modifier map is null.
    	if (outputDecisionVariables == null && variablesAndTheirModifiers != null)
    	{
    		outputDecisionVariables = new String[variablesAndTheirModifiers.size()];
        	Iterator it = variablesAndTheirModifiers.entrySet().iterator();
        	decision.log("Output variables for decision " + decision.getName());
    		int i = 0;
        	while (it.hasNext())
        	{
                Map.Entry pair = (Map.Entry)it.next();
                String var = (String)pair.getKey();
                DecisionVariableModifier modifier = (DecisionVariableModifier)pair.getValue();
                decision.log("\tVariable: '" + var + "'  Modifier: '" + modifier.getName() + "'");
               	outputDecisionVariables[i++] = var;
        	}
    	}
    	return outputDecisionVariables;
    }

    //   ------------------------------------------------------------
 	// ruleRowsContainGoal
 	// ------------------------------------------------------------

    static int ROWS_VALIDATION_LIMIT = 100;
    
    /**
     * Check all decision columns for references to the goal.
     * @param rows
     * @param goal
     * @return
     */
    boolean ruleRowsContainGoal(IDecisionRow[] rows, String goal)
    {
    	// Empty rows, or more than ROWS_VALIDATION_LIMIT rows (rows, not rules), both count as no
    	// reference, so such tables add no dependencies through this check.
    	if (rows.length == 0) return false;
    	// validation skipped for decision tables with big number of rules
    	if (rows.length > ROWS_VALIDATION_LIMIT)
    		return false;
    	for (int i=0; i<rows.length; i++)
    	{
   			ProxyFunctionalRow row = (ProxyFunctionalRow)rows[i];
   			if (ruleRowContainGoal(row, -1, goal)) return true;
    	}
    	return false;
    }


    //   ------------------------------------------------------------
 	// ruleRowContainGoal
 	// ------------------------------------------------------------

    /**
     * Check a decision columns for references to the goal, ignoring 
     * rule values from other sub columns
     * @param tableRow
     * @param subRow
     * @param goal
     * @return
     */
    boolean ruleRowContainGoal(IDecisionRow tableRow, int subRow, String goal)
    {
        // subRow -1 tests every sub-column; a value of 0 or more tests only that one, e.g. with
        // subRow 1 the rule {"a", "Goal+1"} matches "Goal" but {"Goal", "b"} does not.
        if (tableRow == null) return false;
		ProxyFunctionalRow row = (ProxyFunctionalRow)tableRow;
		Object[] paramValues = row.getParamValues();
		for (int j=0;j<paramValues.length;j++)
		{
			Object values = paramValues[j];
			if (values instanceof String)
			{
				String cell = (String)values;
				// Plain substring test, case-sensitive, with no check for word boundaries.
				if (cell != null && cell.indexOf(goal) >= 0)
				{
					return true;
				}
			}
			else if (values instanceof Object[])
			{
				// Sub-column cells that are not Strings are ignored.
				Object[] subColumns = (Object[])values;
				for (int l=0;l<subColumns.length;l++)
				{
					if (subRow >= 0 && l != subRow) continue;	// only this subrow tested
					if (subColumns[l] instanceof String)
					{
						String cell = (String)subColumns[l];
						if (cell != null && cell.indexOf(goal) >= 0)
						{
							return true;
						}
					}
				}
			}
		}
    	return false;
    }


    //   ------------------------------------------------------------
  	// execute
  	// ------------------------------------------------------------

	/**
	 * Execute the decision that satisfies the specified goal
	 */
    public Object execute()
    {
    	Object result = null;
    	// define must have succeeded first; an unset or empty path is an error, not a null result.
    	if (executionPath == null || executionPath.isEmpty())
    	{
    		String msg = "Nothing to execute for the goal '" + currentGoal + "'";
    		Log.info(msg);
    		throw new RuntimeException(msg);
    	}
    	//run rules
        for (int i=0; i<executionPath.size(); i++)
        {
        	String method = executionPath.get(i);
			Log.info("Execute " + method);
			// An imported decision in the path, found by its name among the decision's imported
			// decisions, runs itself; a table runs with this decision.
			Decision imported = decision.getImportedDecisions().stream()
					.filter(d -> d.getName().equals(method)).findFirst().orElse(null);
			// Each step's result overwrites the last, so the method returns the result of the
			// final step; imported decisions are looked up by name on every step.
			result = imported != null ? imported.execute()
					: decision.getEngine().run(method, decision);
        }
        return result;
    }
    
    //   ------------------------------------------------------------
  	// save
  	// ------------------------------------------------------------

    /**
     * Save the automatically defined execution path for the decision
     * in the book file.
     * @param decisionName
     * @param goalFile
     */

    public void save(String decisionName, String goalFile)
    {
    	// Writes only the main decision, with no sub-decisions or goals table.
    	save(decisionName, goalFile, false);
    }

    
    public void save(String decisionName, String goalFile, boolean additionalDecisions)
    {
    	decision.log("\nGENERATE Decision " + decisionName + " in the file '" + goalFile + "'");
    	// Nothing is written when define has not been called.
    	if (executionPath == null)
    	{
    		decision.log("ERROR: Execution path should be already defined before tryin to save it.");
    		return;
    	}
    	DecisionBook decisionBook = new DecisionBook();
       	
       	// The main decision
        String[] subDecisionNames = new String[executionPath.size()];
        for (int i=0; i<executionPath.size(); i++)
        {
        	subDecisionNames[i] = executionPath.get(i);
        }       
    	decisionBook.addDecision(decisionName, subDecisionNames);
    	
    	// Additional decisions
    	
    	if (additionalDecisions)
    	{
        	ArrayList<String> listOfOutputVariables = new ArrayList<String>();
        	String subgoal;
        	
        	// Kept because each define call below replaces currentGoal and executionPath.
        	String mainGoal = currentGoal;
        	ArrayList<String> mainPath = executionPath;
        	getOutputDecisionVariables();
        	if (this.outputDecisionVariables != null)
        	{
	        	for (int i=0; i<this.outputDecisionVariables.length; i++)
	        	{
	        		subgoal = this.outputDecisionVariables[i];
	        		// A variable whose decision name matches the main decision is listed as a goal
	        		// without a separate sub-decision.
	        		String subDecisionName = decision.getDecisionNameUsingGoal(subgoal);
	        		if (decisionName.equals(subDecisionName))
	        		{
	        			listOfOutputVariables.add(subgoal);
	        			continue;
	        		}
	        		// define replaces currentGoal and executionPath; the main goal's are put back
	        		// after this loop.
	        		define(subgoal);
	        		// Only a path with at least one step produces a sub-decision and a goal entry.
	        		if (executionPath.size() > 0)
	        		{
	        	       // The sub-decision for this subgoal
	        	        String[] subSubDecisionNames = new String[executionPath.size()];
	        	        for (int j=0; j<executionPath.size(); j++)
	        	        {
	        	        	subSubDecisionNames[j] = executionPath.get(j);
	        	        }       
	        	    	decisionBook.addDecision(subDecisionName, subSubDecisionNames);
	        		    listOfOutputVariables.add(subgoal);
	        		}
	        	}
	    
	        	// Define Goals for the new decision used outputVariables
	    		String outputVariables[] = new String[listOfOutputVariables.size()];
	            for (int i=0; i<outputVariables.length; i++)
	            {
	            	outputVariables[i] = listOfOutputVariables.get(i);
	            }       
	            // The goals table is named by prefixing the main decision's name with
	            // Decision.GOALS_PREFIX and lists every goal gathered above.
	            decisionBook.addDataArrayString("Goals", Decision.GOALS_PREFIX + decisionName, outputVariables);
	        }
        	currentGoal = mainGoal;
        	executionPath = mainPath;
    	}
        
        // Define environment variables
        String includeName = Utils.removePath(decision.getEngine().getXlsMainFileName());
        decisionBook.addEnvironmentTable("include", includeName);
        
        // Save decisions to the goal file
        decisionBook.saveToFile(goalFile);
    }
    

    //   ------------------------------------------------------------
  	// getAllDecisionTables
  	// ------------------------------------------------------------

    /**
     * Collect all decision tables from the engine and save them in a cache
     */
    public ArrayList<IDecisionTable> getAllDecisionTables()
    {
    	// Cached list; later calls return it without touching the engine again.
    	if (allDecisionTables != null) return allDecisionTables;
    	allDecisionTables = new ArrayList<IDecisionTable>();

    	Iterator<IOpenMethod> methodIterator = decision.getEngine().getMethodIterator();
    	Log.debug("\nGet All Decision Tables for " + decision.getName());
	    IDecisionTable dt;
	    int n = 0, k = 0;
        while (methodIterator.hasNext())
        {
    	   // n counts every open method and k counts the tables kept, for the summary log below.
    	   n++;
	       IOpenMethod method = methodIterator.next();
	       if (method instanceof ProxyDecisionTable)
	       {
	    	   dt = (ProxyDecisionTable)method;
	    	   String methodName = method.getName();
	    	   // The glossary and decisionObjects tables, and test and decision templates, are not
	    	   // outputs of rules and are left out.
	    	   if ("glossary".equals(methodName) 
	    		   	 || "decisionObjects".equals(methodName))
	    		   continue;
	    	   String templateName = ((ProxyDecisionTable)dt).getTemplate().getName();
	    	   if ("DecisionTableTestTemplate".equals(templateName)
	   			 || "DecisionTemplate".equals(templateName)) 
	    		   continue;
	    	   
	    	   // Iterate-template tables register the child tables named by their actions.
	    	   if ("DecisionTableIterateTemplate".equals(templateName)
	   			 || "DecisionTableIterateWithBrakeTemplate".equals(templateName)
	   			 || "DecisionTableIterateWithTypeTemplate".equals(templateName)
  			     || "DecisionTableIterate4Template".equals(templateName))
	    	   {
	    		   processArrayActions((ProxyDecisionTable)dt);
	    	   }
	    	   
	    	   if ("DecisionTableSortTemplate".equals(templateName))
	    	   {
	    		   processArrayActions((ProxyDecisionTable)dt);
	    	   }
	    	   
	    	   k++;
	    	   Log.debug("\n" + k + ". " + method.getName() 
	    			   	+ ": conditions=" + dt.getConditions().length
	    	   			+ " actions=" + dt.getActions().length);
	    	   allDecisionTables.add(dt);
	    	   // Every kept table's action rows are scanned, so any table with an iterate,
	    	   // rules-on-array or sort action registers its children.
	    	   processArrayActions((ProxyDecisionTable)dt);
	    	   Log.debug("Added decision table " + dt.getName());
	       }
        }
        Log.debug("*** There are " + k + " decision table instances out of "+ n + " total open methods");
    	return allDecisionTables;
    }


    //   ------------------------------------------------------------
  	// addChildParentDecisionTable
  	// ------------------------------------------------------------

    void addChildParentDecisionTable(String child, IDecisionTable dt)
    {
    	// Created on the first registration, so getParentDecisionTable returns null until a child
    	// exists.
    	if (childParentDecisionTables == null)
    		childParentDecisionTables = new HashMap<String, IDecisionTable>();
    	Log.debug("addChildParentDecisionTable: child=" + child + " Parent=" + dt.getName());
    	// Keyed by child name, so a child named by two parents keeps the parent registered last.
    	childParentDecisionTables.put(child, dt);
    }
    
    
    //   ------------------------------------------------------------
  	// processArrayActions
  	// ------------------------------------------------------------

    public void processArrayActions(ProxyDecisionTable dt)
    {
		IDecisionRow[] actions = dt.getActions();
		for (int i=0; i<actions.length; i++)
    	{
    		ProxyFunctionalRow action = (ProxyFunctionalRow)actions[i];
    		// The trimmed label decides which sub-column, if any, holds the child table name.
    		String actionType = action.getLabel().trim();
    		int rulesSubColumn = -1;
    		// Gives the sub-column that holds the child table name for each action type. Each
    		// rule's values are an array of sub-columns; a sort row names the table in the first.
    		if (actionType.equals("$ActionIterate")) rulesSubColumn = 1;
    		if (actionType.equals("$ActionRulesOnArray")) rulesSubColumn = 2;
    		if (actionType.equals("$ActionSort")) rulesSubColumn = 0;
    		
    		// Rows with any other label name no child table and are skipped.
    		if (rulesSubColumn >= 0)
    		{
    			Object[] paramValues = action.getParamValues();
    			for (int j=0;j<paramValues.length;j++)
    			{
   					String childDT = null;
    				Object values = paramValues[j];
    				if (rulesSubColumn == 0)
    				{
   						// Each rule value is cast to Object[]; a value of any other type throws
   						// ClassCastException here.
   						childDT = (String)((Object[])values)[0];	// Only sort
    				}
    				else if (rulesSubColumn == 1)
    				{
    					Object[] subColumns = (Object[])values;
		   				childDT = (String)subColumns[1]; // iterate
    				}
    				else if (rulesSubColumn == 2)
    				{
    					Object[] subColumns = (Object[])values;
		   				childDT = (String)subColumns[2]; // rules on array
    				}
					// The name is trimmed so it matches table names during parent lookup; a rule
					// with an empty cell names no table.
					if (childDT != null)
					{
						addChildParentDecisionTable(childDT.trim(), dt);
					}
    			}
    		}
    	}
    }


    //   ------------------------------------------------------------
  	// getParentDecisionTable
  	// ------------------------------------------------------------

    public IDecisionTable getParentDecisionTable(String name)
    {
    	// Returns null when no child was ever registered or the name is not a child.
    	if (childParentDecisionTables == null) return null;
    	Iterator it = childParentDecisionTables.entrySet().iterator();
    	while (it.hasNext())
    	{
            // Scans the entries for a key equal to name, which finds the same entry a get(name)
            // would.
            Map.Entry<String, IDecisionTable> pair = (Map.Entry)it.next();
            String child = pair.getKey();
            if (child.equals(name))
            {
                IDecisionTable topLevelParentDT = pair.getValue();
                // Climbs to the top: if C is a child of B and B a child of A, a lookup of C finds
                // B, then A, then no parent of A, and returns A.
                IDecisionTable nextLevelParentDT = getParentDecisionTable(topLevelParentDT.getName());
        		while (nextLevelParentDT != null)
        		{
        			topLevelParentDT = nextLevelParentDT;
                    nextLevelParentDT = getParentDecisionTable(topLevelParentDT.getName());
        		}
        		return topLevelParentDT;
            }
        }
    	return null;
    }


    //   ------------------------------------------------------------
  	// get number of warnings
  	// ------------------------------------------------------------
    
    public int getNumberOfWarnings(){ return numberOfWarnings; }
    
    //   ------------------------------------------------------------
  	// printAutomaticallyDefinedMethods
  	// ------------------------------------------------------------

    /**
     * This is only for diagnostic purposes
     */
    
    public void printAutomaticallyDefinedMethods()
    {
    	// Only logs the tables' cells; it changes no state beyond the table cache.
    	ArrayList<IDecisionTable> allDecisionTables = getAllDecisionTables();
    	
    	for (IDecisionTable dt : allDecisionTables)
    	{
    	   IDecisionRow[] rows = dt.getConditions();
		   if (rows.length > 0) Log.debug("\tConditions");
		   for (int i=0; i<rows.length; i++)
		   {
		      ProxyFunctionalRow row = (ProxyFunctionalRow)rows[i];
		      Log.debug("\tCondition " + (i+1) + ": " + row.getLabel() + " " + row.getDescription());
			  Object[] paramValues = row.getParamValues();
			  for (int j=0;j<paramValues.length;j++)
			  {
				  Object values = paramValues[j];
				  // A blank line separates rules after the first; rules are numbered from 1.
				  if (j != 0) Log.debug("");
				  Log.debug("\tRule " + (j+1) + ":");
				  if (values instanceof String)
				  {
					  Log.debug("\tparamValue: " + values.toString());
				  }
				  else if (values instanceof Object[])
				  {
					  Object[] subColumns = (Object[])values;
					  for (int l=0;l<subColumns.length;l++)
					  {
						  if (subColumns[l] instanceof String)
							  Log.debug(" " + (String)subColumns[l]);
						  else
						 	  Log.debug(" " + subColumns[l]);
					  }
				  }
				  else if (values == null)
				  {
					  Log.debug(" EMPTY");
				  }
				  else
				  {
					  Log.debug(" unknown paramValues");
				  }
			  }
			  Log.debug("");
		   }
		   
		   rows = dt.getActions();
    	   if (rows.length > 0) Log.debug("\tActions");
		   for (int i=0; i<rows.length; i++)
		   {
		      ProxyFunctionalRow row = (ProxyFunctionalRow)rows[i];
		      Log.debug("\tAction " + (i+1) + ": " + row.getLabel() + " " + row.getDescription());
			  Object[] paramValues = row.getParamValues();
			  for (int j=0;j<paramValues.length;j++)
			  {
				  Object values = paramValues[j];
				  if (j != 0) Log.debug("");
				  Log.debug("\tRule " + (j+1) + ":");
				  if (values instanceof String)
				  {
					  Log.debug("\tparamValue: " + values.toString());
				  }
				  else if (values instanceof Object[])
				  {
					  Object[] subColumns = (Object[])values;
					  for (int l=0;l<subColumns.length;l++)
					  {
						  if (subColumns[l] instanceof String)
							  Log.debug(" " + (String)subColumns[l]);
						  else
						 	  Log.debug(" " + subColumns[l]);
					  }
				  }
				  else if (values == null)
				  {
					  Log.debug(" EMPTY");
				  }
				  else
				  {
					  Log.debug(" unknown paramValues");
				  }
			  }
			  Log.debug("");
		   }
    	}
    }
    
    //   ------------------------------------------------------------
  	// defineDecisionTableRelationships
  	// ------------------------------------------------------------

    public ArrayList<IDecisionTable> defineDecisionTableRelationships()
    {
    	Log.debug("defineDecisionTableRelationships");

    	ArrayList<IDecisionTable> allDecisionTables = getAllDecisionTables();
    	
    	Iterator it;
    	// Maps each output variable to every table whose action description names it; unlike
    	// findDecisionTable, assign-template tables get no special treatment here.
    	HashMap<String, ArrayList<IDecisionTable>> dependencies = new HashMap<String, ArrayList<IDecisionTable>>();
    	
    	for (IDecisionTable dt : allDecisionTables)
    	{
		   	IDecisionRow[] rows = dt.getActions();
		   	for (int j=0; j<rows.length; j++)
		   	{
		   		ProxyFunctionalRow row = (ProxyFunctionalRow)rows[j];
		   		String outputVariable = row.getDescription().trim();
		   		ArrayList<IDecisionTable> dts = dependencies.get(outputVariable);
		   		if (dts == null)
		   		{
		   			dts = new ArrayList<IDecisionTable>();
		   			dts.add(dt);
		   			dependencies.put(outputVariable, dts);
		   		}
		   		else
		   		{
		   			dts.add(dt);
		   		}
		   	}
    	}

    	// Logs each variable with all tables that output it, which shows ambiguous variables side
    	// by side.
    	Log.debug("Variable-Table Dependencies:");
        it = dependencies.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String, ArrayList<DT>> pair = (Map.Entry)it.next();
            String var = pair.getKey();
            ArrayList<DT> tables = pair.getValue();
			Log.debug("Variable \"" + var + "\" =>");
			for (DT dt : tables)
  		    {
				Log.debug(" " + dt.getId());
  		    }
			Log.debug("");
        }
    	
    	// The second pass logs each table's rows; rule numbers here start from 0, unlike
    	// printAutomaticallyDefinedMethods.
    	for (IDecisionTable dt : allDecisionTables)
    	{
    		Log.debug("Define relationships for " + dt.getName());
   	        IDecisionRow[] rows = dt.getConditions();
    	    if (rows.length > 0) Log.debug("   Conditions");
    	    for (int i=0; i<rows.length; i++)
    	    {
    	    	ProxyFunctionalRow row = (ProxyFunctionalRow)rows[i];
    	    	Log.debug("\tCondition " + row.getLabel() + " " + row.getDescription());
    		    Object[] paramValues = row.getParamValues();
    		    for (int j=0;j<paramValues.length;j++)
    		    {
    		    	Object values = paramValues[j];
    		    	if (j != 0) Log.debug("");
    		    	Log.debug("\tRule " + j + ":");
    		    	if (values instanceof String)
    		    	{
    		    		Log.debug("\tparamValue: " + values.toString());
    		    	}
    		    	else if (values instanceof Object[])
    		    	{
    		    		Object[] subColumns = (Object[])values;
    		    		for (int l=0;l<subColumns.length;l++)
    		    		{
    		    			if (subColumns[l] instanceof String)
    						Log.debug(" " + (String)subColumns[l]);
    		    			else
    		    				Log.debug(" " + subColumns[l]);
    		    		}
    		    	}
    		    	else if (values == null)
    		    	{
    		    		Log.debug(" EMPTY");
    		    	}
    		    	else
    		    	{
    		    		Log.debug(" unknown paramValues");
    		    	}
    		    }
    		    Log.debug("");
    	    }
	    	
    	    rows = dt.getActions();
    	    if (rows.length > 0) Log.debug("   Actions");
    	    for (int i=0; i<rows.length; i++)
    	    {
    	    	ProxyFunctionalRow row = (ProxyFunctionalRow)rows[i];
    	    	Log.debug("\tAction " + row.getLabel() + " " + row.getDescription());
    		    Object[] paramValues = row.getParamValues();
    		    for (int j=0;j<paramValues.length;j++)
    		    {
    		    	Object values = paramValues[j];
    		    	if (j != 0) Log.debug("");
    		    	Log.debug("\tRule " + j + ":");
    		    	if (values instanceof String)
    		    	{
    		    		Log.debug("\tparamValue: " + values.toString());
    		    	}
    		    	else if (values instanceof Object[])
    		    	{
    		    		Object[] subColumns = (Object[])values;
    		    		for (int l=0;l<subColumns.length;l++)
    		    		{
    		    			if (subColumns[l] instanceof String)
    						Log.debug(" " + (String)subColumns[l]);
    		    			else
    		    				Log.debug(" " + subColumns[l]);
    		    		}
    		    	}
    		    	else if (values == null)
    		    	{
    		    		Log.debug(" EMPTY");
    		    	}
    		    	else
    		    	{
    		    		Log.debug(" unknown paramValues");
    		    	}
    		    }
    		    Log.debug("");
    	    }
    	}
    	// The relationships are only logged; the caller gets back the cached table list.
    	return allDecisionTables;
    }
}
