/*
 * Loads the example Dialog workbook and checks its questions, pages, answers and validation from
 * Java. It then builds single Question objects to test several things: how answers of each type
 * are stored and compared, type and range validation, hiding a question and its children through
 * parent links, and filling possible answers from a pointer or from a data table in another
 * workbook.
 */
package com.renvarix.forms.gui.jsp;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

/** Java builds and answers the example dialog; the rules of Question. */
public class DialogTest {
	static final String DIALOG = "resources/www/webapps/dialog/WEB-INF/Dialog.xlsx";

	@Test
	public void javaBuildsAndAnswersTheDialog() {
		Dialog d = new Dialog(DIALOG);
		String ids = "";
		for (QuestionIterator it = new QuestionIterator(d); it.hasNext();)
			ids += it.next().getId() + " ";
		// QuestionIterator visits every question in page and section order, and this string fixes
		// that order.
		assertEquals("name age status children number income share ", ids);
		assertEquals(2, d.getPages().size());
		assertEquals("30", d.getQuestion("age").getAnswer());
		Question status = d.getQuestion("status");
		assertEquals("Single", status.getDefaultAnswer());
		assertEquals("[Single, Married, Divorced]", Arrays.toString(status.getPossibleAnswers()));
		// number starts hidden. Answering children Yes shows it, and No hides it again.
		assertTrue(d.getQuestion("number").isHidden());

		HashMap<String, String> posted = new HashMap<String, String>();
		posted.put("children", "Yes");
		posted.put("age", "17");
		posted.put("share", "150");
		d.acceptAnswers(posted::get);
		// The boolean answer is stored as "true" or "false", not as the posted text.
		assertEquals("true", d.getQuestion("children").getAnswer());
		assertFalse(d.getQuestion("number").isHidden());
		// Only the message with the "ERROR: " prefix counts toward getErrors, which is 1 here.
		assertEquals("The answer should be within 18 and 99", d.validate(d.getQuestion("age")));
		assertEquals("ERROR: The answer should be within 0 and 100", d.validate(d.getQuestion("share")));
		assertEquals(1, d.getErrors());
		posted.clear();
		posted.put("children", "No");
		posted.put("number", "5");
		d.acceptAnswers(posted::get);
		assertTrue(d.getQuestion("number").isHidden());
		// number took 5 in the same post that hid it. Once it is hidden, the later post of 7 is
		// ignored.
		assertEquals("5", d.getQuestion("number").getAnswer());
		posted.put("number", "7");
		d.acceptAnswers(posted::get);
		assertEquals("5", d.getQuestion("number").getAnswer());
		// The count does not stay at 1 from the earlier post.
		assertEquals(0, d.getErrors());
	}

	/**
	 * Builds a Question whose id and name are the same. The dialog may be null, as
	 * booleanAnswersAndCompare shows.
	 */
	static Question question(Dialog d, String id, String type) {
		Question q = new Question(d, id, id);
		q.setType(type);
		return q;
	}

	@Test
	public void booleanAnswersAndCompare() {
		Question b = question(null, "b", "QuestionBoolean");
		// With no answer, compare(null) is true for both types.
		assertTrue(b.compare(null));
		b.setAnswer("YES");
		assertEquals("true", b.getAnswer());
		assertTrue(b.compare("Yes") && !b.compare("no"));
		b.setAnswer("yes ");
		// Matching ignores case but not spaces: "YES" is stored as true, while "yes " is stored as
		// false.
		assertEquals("false", b.getAnswer());
		// A false answer matches "no" and null but not "True".
		assertTrue(b.compare("no") && b.compare(null) && !b.compare("True"));
		Question t = question(null, "t", "QuestionText");
		assertTrue(t.compare(null));
		t.setAnswer("  ");
		// A blank text answer counts as no answer: it matches null but not its own spaces.
		assertTrue(t.compare(null) && !t.compare("  "));
		t.setAnswer("Ann");
		// Text comparison is case-sensitive.
		assertTrue(t.compare("Ann") && !t.compare("ann"));
	}

	@Test
	public void validations() {
		Dialog d = new Dialog(DIALOG);
		Question i = question(d, "i", "QuestionInteger");
		// An empty answer passes integer validation with an empty message.
		assertEquals("", i.validateIntegerAnswer());
		i.setAnswer("1.5");
		assertEquals("Invalid integer answer", i.validateIntegerAnswer());
		i.setAnswer("7");
		assertEquals("", i.validateIntegerAnswer());
		i.setValidation(new String[] { "Range", "1", "5" });
		i.setAnswer("5");
		// Range bounds are inclusive, so 5 passes for 1..5.
		assertEquals("", i.validateIntegerAnswer());
		i.setAnswer("1,234");
		// getIntAnswer accepts grouping commas: "1,234" gives 1234.
		assertEquals(1234, i.getIntAnswer());
		Question n = question(d, "n", "QuestionNumber");
		n.setAnswer("x");
		assertEquals("Invalid numeric answer", n.validateDoubleAnswer());
		n.setValidation(new String[] { "Range", "0", "1" });
		n.setAnswer("1.5");
		// The number range message prints its bounds as doubles, 0.0 and 1.0, unlike the integer
		// message for age.
		assertEquals("The answer should be within 0.0 and 1.0", n.validateDoubleAnswer());
		n.setAnswer("0.5");
		assertEquals("", n.validateRange());
		// Calling the validate methods directly does not add to the dialog's error count.
		assertEquals(0, d.getErrors());
	}

	@Test
	public void hideAndShowCascade() {
		Dialog d = new Dialog(DIALOG);
		// Uses the first section of the first page. The new questions are added there so their
		// parent ids resolve within this dialog.
		Section s = (Section) ((Page) d.getPages().elementAt(0)).getSections().elementAt(0);
		Question a = question(d, "a", "QuestionBoolean"), b = question(d, "b", "QuestionText"),
				c = question(d, "c", "QuestionText");
		s.addQuestion(a);
		s.addQuestion(b);
		s.addQuestion(c);
		b.setParent("a");
		c.setParent("b");
		// The unknown parent id does not undo the link to b. Hiding a still hides c, and only
		// showWithAllChildren reaches it.
		c.setParent("nobody");
		a.hide();
		assertTrue(a.isHidden() && b.isHidden() && c.isHidden());
		a.show();
		a.showChildren();
		// showChildren shows only the direct children: b but not c.
		assertTrue(!a.isHidden() && !b.isHidden() && c.isHidden());
		a.showWithAllChildren();
		assertFalse(c.isHidden());
	}

	@Test
	public void setAnswersWithPointer() {
		// an unknown pointer leaves the choices as they are
		Question q = new Dialog(DIALOG).getQuestion("status");
		// The first argument becomes the default answer even though it is not among the choices.
		q.setAnswers("Maybe", "unknown");
		assertEquals("Maybe", q.getDefaultAnswer());
		assertEquals("[Single, Married, Divorced]", Arrays.toString(q.getPossibleAnswers()));
	}

	@Test
	public void setAnswersFromADataTable() {
		// the workbook's defineDialog passes its "Data Answers answers" table to setAnswers
		Question q = new Dialog("src/test/resources/forms/Answers.xlsx").getQuestion("status");
		assertEquals("Married", q.getDefaultAnswer());
		assertEquals("Married", q.getAnswer());
		assertEquals("[Single, Married, Divorced]", Arrays.toString(q.getPossibleAnswers()));
	}
}
