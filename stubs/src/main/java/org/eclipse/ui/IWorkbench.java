/*
 * Stand-in for the Eclipse workbench interface: only the active window is asked of it.
 */
package org.eclipse.ui;

public interface IWorkbench {

	IWorkbenchWindow getActiveWorkbenchWindow();
}
