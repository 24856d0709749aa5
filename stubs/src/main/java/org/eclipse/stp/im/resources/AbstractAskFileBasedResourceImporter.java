/*
 * Stand-in for the STP importer base class that asks the user which file to import from.
 */
package org.eclipse.stp.im.resources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractAskFileBasedResourceImporter implements IImResourceImporter {

	/** Asks the user for a file; null when the dialog is cancelled. */
	protected String getFileName() {
		Shell shell = Display.getDefault().getActiveShell();
		FileDialog dialog = new FileDialog(shell != null ? shell : new Shell(), SWT.OPEN);
		return dialog.open();
	}
}
