/*
 * Creates a catalog by name twice and checks that the second, duplicate attempt is refused with a
 * message and a false status.
 */
package org.obrinix.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.obrinix.ui.UiTestSupport;

public class NewCatalogObservableAttributeDialogTest extends UiTestSupport {

	/**
	 * Null messages means no message box is expected; otherwise the next box is answered with OK
	 * and its text collected.
	 */
	private static NewCatalogObservableAttributeDialog createCatalog(String name, List<String> messages) {
		NewCatalogObservableAttributeDialog dialog = new NewCatalogObservableAttributeDialog(null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Shell shell = dialog.getShell();
		fields(shell).get(0).setText(name);
		if (messages != null) {
			answerNextMessage("OK", messages);
		}
		click(button(shell, "OK"));
		return dialog;
	}

	@Test
	public void aCatalogIsCreatedOnceByName() {
		NewCatalogObservableAttributeDialog created = createCatalog("Patients", null);
		assertTrue(created.isStatus());
		// A successful create closes the dialog, leaving no shell.
		assertTrue(created.getShell() == null);

		List<String> messages = new ArrayList<String>();
		NewCatalogObservableAttributeDialog duplicate = createCatalog("Patients", messages);
		assertFalse(duplicate.isStatus());
		assertEquals("[A Catalog with this name already exist !!!]", messages.toString());
		duplicate.close();
	}
}
