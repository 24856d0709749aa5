/*
 * Creates, edits and deletes a namespace through ListXmlNamespacesDialog, and checks each step
 * against both the table and MetaDBHelper's namespace map.
 */
package org.obrinix.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;
import org.obrinix.ui.UiTestSupport;
import org.obrinix.ui.helpers.MetaDBHelper;

public class ListXmlNamespacesDialogTest extends UiTestSupport {

	/**
	 * Fills the prefix and value in the next namespace dialog and confirms it; call it before the
	 * click that opens that dialog.
	 */
	private static void fillNextNamespace(final String prefix, final String value) {
		onNextShell(new Consumer<Shell>() {
			public void accept(Shell namespace) {
				fields(namespace).get(0).setText(prefix);
				fields(namespace).get(1).setText(value);
				click(button(namespace, "OK"));
			}
		});
	}

	@Test
	public void namespacesAreCreatedEditedAndDeleted() {
		ListXmlNamespacesDialog dialog = new ListXmlNamespacesDialog(null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Shell shell = dialog.getShell();
		Table table = findAll(shell, Table.class).get(0);

		fillNextNamespace("hl7", "urn:hl7-org:v2");
		click(button(shell, "New Namespace"));
		assertEquals("urn:hl7-org:v2", table.getItem(0).getText(1));

		fillNextNamespace("hl7", "urn:hl7-org:v3");
		// Editing with the same prefix replaces the value instead of adding a second entry.
		doubleClickRow(table, 0);
		assertEquals(1, table.getItemCount());
		assertEquals(Collections.singletonMap("hl7", "urn:hl7-org:v3"), MetaDBHelper.getNameSpaceMap());

		table.setSelection(0);
		pressKey(table, SWT.DEL);
		assertEquals(0, table.getItemCount());
		assertTrue(MetaDBHelper.getNameSpaceMap().isEmpty());
		dialog.close();
	}
}
