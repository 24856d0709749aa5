/*
 * Fills NewObservableAttributeDialog through its bordered text fields and checks the rule stored
 * in the meta database, looked up by name. One test sets a precondition with Yes and a start date
 * through the calendar popup. Another shows that a precondition typed without Yes is not stored.
 * The last walks through the validation messages, then checks that a second attribute with a name
 * already taken is refused.
 */
package org.obrinix.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.hibernate.Session;
import org.junit.Test;
import org.obrinix.metadb.dbutils.AuditDBUtils;
import org.obrinix.metadb.model.Rule;
import org.obrinix.ui.UiTestSupport;
import org.obrinix.ui.helpers.IMetaDBCommand;
import org.obrinix.ui.helpers.MetaDBHelper;
import org.vafada.swtcalendar.SWTCalendar;

public class NewObservableAttributeDialogTest extends UiTestSupport {

	/** Fields: attribute name, rule name, start date, end date, precondition, expression. */
	private static NewObservableAttributeDialog open() {
		NewObservableAttributeDialog dialog = new NewObservableAttributeDialog(null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/**
	 * The start and end dates, fields 2 and 3, are left as the dialog sets them.
	 */
	private static void fill(Shell shell, String attribute, String rule, String condition, String expression) {
		List<Text> fields = fields(shell);
		fields.get(0).setText(attribute);
		fields.get(1).setText(rule);
		fields.get(4).setText(condition);
		fields.get(5).setText(expression);
	}

	private static Rule rule(final String name) {
		return (Rule) MetaDBHelper.doExecuteNoTx(new IMetaDBCommand() {
			public Object execute(Session aSession) {
				return AuditDBUtils.getRuleByName(aSession, name);
			}
		});
	}

	@Test
	public void anAttributeIsCreatedWithItsRuleAndDates() throws Exception {
		NewObservableAttributeDialog dialog = open();
		Shell shell = dialog.getShell();
		fill(shell, "Patient Id", "Patient Id from PID-3", "/MSH/9 = 'ADT'", "/PID/3");
		// Yes makes the precondition part of the rule.
		click(button(shell, "Yes"));
		// The Change button opens the calendar popup; closing it after setting the date hands 15
		// January 2026 back to the start-date field.
		onNextShell(new Consumer<Shell>() {
			public void accept(Shell popup) {
				Calendar date = Calendar.getInstance();
				date.set(2026, Calendar.JANUARY, 15);
				findAll(popup, SWTCalendar.class).get(0).setCalendar(date);
				popup.close();
			}
		});
		click(button(shell, "Change"));
		// The start date is shown as dd/MM/yyyy.
		assertEquals("15/01/2026", fields(shell).get(2).getText());
		click(button(shell, "OK"));
		assertTrue(dialog.isStatus());

		Rule stored = rule("Patient Id from PID-3");
		assertEquals("/PID/3", stored.getExpr());
		assertEquals("/MSH/9 = 'ADT'", stored.getConditionExpr());
		assertEquals("15/01/2026", new SimpleDateFormat("dd/MM/yyyy").format(stored.getStartDate()));
		// No end date was chosen, so none is stored.
		assertNull(stored.getEndDate());
	}

	@Test
	public void aRuleWithoutPreconditionStoresNone() {
		NewObservableAttributeDialog dialog = open();
		// Yes is never clicked, so the condition text is dropped.
		fill(dialog.getShell(), "Ward", "Ward from PV1-3", "typed while No is chosen", "/PV1/3");
		click(button(dialog.getShell(), "OK"));
		assertTrue(dialog.isStatus());
		assertNull(rule("Ward from PV1-3").getConditionExpr());
	}

	@Test
	public void emptyFieldsAndDuplicatesAreRefused() {
		NewObservableAttributeDialog dialog = open();
		Shell shell = dialog.getShell();
		List<String> messages = new ArrayList<String>();
		answerNextMessage("OK", messages);
		// With every field empty, the rule description is the first check to fail.
		click(button(shell, "OK"));
		fill(shell, "", "Bed from PV1-3", "", "/PV1/3/3");
		// Yes with an empty precondition gives the second message.
		click(button(shell, "Yes"));
		answerNextMessage("OK", messages);
		click(button(shell, "OK"));
		// With No chosen, the empty attribute name gives the third message.
		click(button(shell, "No"));
		answerNextMessage("OK", messages);
		click(button(shell, "OK"));
		assertEquals("[The rule description is required, If the rule require a precondition the relative field"
				+ " must be not empty, The Relevant Data Name cannot be null ]", messages.toString());
		assertNull(rule("Bed from PV1-3"));

		fill(shell, "Bed", "Bed from PV1-3", "", "/PV1/3/3");
		click(button(shell, "OK"));
		// A new dialog reusing the name Bed, stored just above, is refused, and its message is the
		// fourth collected.
		dialog = open();
		fill(dialog.getShell(), "Bed", "Another rule", "", "/PV1/3/3");
		answerNextMessage("OK", messages);
		click(button(dialog.getShell(), "OK"));
		assertFalse(dialog.isStatus());
		assertTrue(messages.get(3).startsWith("An Attribute or a rule with the same name already exist"));
		dialog.close();
	}
}
