/*
 * Stand-in for the Eclipse workbench's PlatformUI, which only works inside a running workbench.
 * It hands out one workbench for the current SWT Display.
 */
package org.eclipse.ui;

public final class PlatformUI {

	private static final IWorkbench WORKBENCH = new IWorkbench() {
		public IWorkbenchWindow getActiveWorkbenchWindow() {
			return new IWorkbenchWindow() {
			};
		}
	};

	private PlatformUI() {
	}

	public static IWorkbench getWorkbench() {
		return WORKBENCH;
	}
}
