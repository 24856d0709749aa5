/*
 * Stores one attribute with a conditioned rule in the meta database before the tests, then opens
 * ListExtractionRulesDialog on it in two modes. With picking off, the rule table supports New
 * Rule, editing by double-click in a detail dialog, and deletion with DEL, which also removes the
 * rule from the database. With picking on, a double-click closes the dialog and exposes the chosen
 * rule.
 */
package org.obrinix.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.hibernate.Session;
import org.junit.BeforeClass;
import org.junit.Test;
import org.obrinix.metadb.dbutils.AuditDBUtils;
import org.obrinix.metadb.model.Attribute;
import org.obrinix.metadb.model.Rule;
import org.obrinix.ui.UiTestSupport;
import org.obrinix.ui.helpers.IMetaDBCommand;
import org.obrinix.ui.helpers.MetaDBHelper;
import org.obrinix.ui.view.ObservableAttributeTreeElement;

public class ListExtractionRulesDialogTest extends UiTestSupport {

	private static ObservableAttributeTreeElement admissionDate;

	@BeforeClass
	public static void storeAnAttributeWithARule() {
		// One transaction stores the attribute and a rule with a precondition; both tests share
		// them.
		Attribute attribute = (Attribute) MetaDBHelper.doExecuteTx(new IMetaDBCommand() {
			public Object execute(Session aSession) {
				Attribute anAttribute = new Attribute();
				anAttribute.setName("Admission Date");
				AuditDBUtils.storeAttribute(aSession, anAttribute);
				Rule aRule = new Rule();
				aRule.setName("Admission date from PV1-44");
				aRule.setExpr("/PV1/44");
				aRule.setConditionExpr("/MSH/9 = 'ADT'");
				aRule.setAttribute(anAttribute);
				AuditDBUtils.storeRule(aSession, aRule);
				return anAttribute;
			}
		});
		// The dialog gets the attribute as an id string and a name.
		admissionDate = new ObservableAttributeTreeElement(String.valueOf(attribute.getIdAttribute()), attribute.getName());
	}

	private static ListExtractionRulesDialog open(boolean picking) {
		ListExtractionRulesDialog dialog = new ListExtractionRulesDialog(null, admissionDate, picking, "Rules");
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	@Test
	public void rulesAreAddedEditedAndDeleted() {
		ListExtractionRulesDialog dialog = open(false);
		Shell shell = dialog.getShell();
		Table table = findAll(shell, Table.class).get(0);
		// Column 2 reads Yes for the stored rule, which has a precondition.
		assertEquals("Yes", table.getItem(0).getText(2));

		onNextShell(new Consumer<Shell>() {
			public void accept(Shell detail) {
				// In the detail dialog, field 0 holds the attribute name, 1 the rule name, 4 the
				// precondition and 5 the expression.
				assertEquals("Admission Date", fields(detail).get(0).getText());
				fields(detail).get(1).setText("Admission date from ZV1-2");
				fields(detail).get(5).setText("/ZV1/2");
				click(button(detail, "OK"));
			}
		});
		click(button(shell, "New Rule"));
		assertEquals(2, table.getItemCount());
		// The new rule has no precondition, so its row reads No.
		assertEquals("No", table.getItem(1).getText(2));

		onNextShell(new Consumer<Shell>() {
			public void accept(Shell detail) {
				assertEquals("/MSH/9 = 'ADT'", fields(detail).get(4).getText());
				fields(detail).get(5).setText("/PV1/44/1");
				click(button(detail, "OK"));
			}
		});
		doubleClickRow(table, 0);
		// Column 1 shows the edited expression, and the edit adds no row.
		assertEquals("/PV1/44/1", table.getItem(0).getText(1));
		assertEquals(2, table.getItemCount());

		table.setSelection(1);
		pressKey(table, SWT.DEL);
		assertEquals(1, table.getItemCount());
		// Deletion reaches the database: the rule is no longer found by name.
		assertNull(MetaDBHelper.doExecuteNoTx(new IMetaDBCommand() {
			public Object execute(Session aSession) {
				return AuditDBUtils.getRuleByName(aSession, "Admission date from ZV1-2");
			}
		}));
		dialog.close();
	}

	@Test
	public void aDoubleClickPicksTheRuleInPickingMode() {
		ListExtractionRulesDialog dialog = open(true);
		doubleClickRow(findAll(dialog.getShell(), Table.class).get(0), 0);
		// A null shell shows that the double-click closed the dialog.
		assertTrue(dialog.getShell() == null);
		assertEquals("Admission date from PV1-44", dialog.getSelectedRule().getName());
	}
}
