package com.renvarix.ruleengine;

/**
 * A decision variable that a decision can sort with rules. Users extend it with a public class.
 * compareTo(other) puts this object under the business concept "&lt;SimpleClassName&gt;1" and other
 * under "&lt;SimpleClassName&gt;2" (e.g. "Offer1" and "Offer2"), sets the score of this object to
 * 0 and runs the decision's compare rules, which set the score (a glossary variable on the
 * attribute "score" of the first concept): negative when this object comes first, positive when
 * the other does, 0 when they are equal.
 */
public abstract class ComparableDecisionVariable implements Comparable<ComparableDecisionVariable> {

	Decision decision;
	int score;

	public void setDecision(Decision decision) {
		this.decision = decision;
	}

	/**
	 * The compare rules read and set the score as the attribute "score" of the first concept.
	 */
	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int compareTo(ComparableDecisionVariable other) {
		String concept = getClass().getSimpleName();
		decision.useBusinessObject(concept + "1", this);
		decision.useBusinessObject(concept + "2", other);
		// The score is reset before each run, so an earlier comparison's score never survives when
		// no rule sets it.
		score = 0;
		// Each call rebinds both concepts on the same decision, overwriting the objects of the
		// previous comparison.
		decision.execute(decision.compareMethodForSort, decision);
		return score;
	}
}
