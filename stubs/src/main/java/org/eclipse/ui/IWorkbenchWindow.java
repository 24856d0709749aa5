/*
 * Stand-in for a workbench window: its shell is the active shell of the current display.
 */
package org.eclipse.ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public interface IWorkbenchWindow {

	default Shell getShell() {
		return Display.getDefault().getActiveShell();
	}
}
