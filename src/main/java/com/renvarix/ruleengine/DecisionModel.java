package com.renvarix.ruleengine;

/**
 * The container for the Excel-based rules that can be used by one or more
 * decisions.
 */
public class DecisionModel {

    OpenRulesEngine engine;
    String xlsMainFileName;
    /**
     * Constructs a decision model from the main file.
     * @param xlsMainFileName - the main file that may import other files 
     */
    public DecisionModel(String xlsMainFileName) {
        // Built once from the main file. Every decision from createDecision shares this engine.
        engine = new OpenRulesEngine(xlsMainFileName);
        this.xlsMainFileName = xlsMainFileName;
     }
    
    public OpenRulesEngine getEngine() {
        return engine;
    }
    
    /**
     * Creates a new decision using this model 
     * @param name the decision name 
     * @return a new instance of the Decision 
     */
    public Decision createDecision(String name) {
        return new Decision(name, engine);
    }
}
