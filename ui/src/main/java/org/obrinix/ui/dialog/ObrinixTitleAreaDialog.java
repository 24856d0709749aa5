package org.obrinix.ui.dialog;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The base of the Obrinix dialogs: a JFace title area dialog.
 */
public class ObrinixTitleAreaDialog extends TitleAreaDialog {

	public ObrinixTitleAreaDialog(Shell parentShell) {
		super(parentShell);
	}
}
