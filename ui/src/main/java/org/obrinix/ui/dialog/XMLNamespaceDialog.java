/*
 * Edits one XmlNamespace in place. createDialogArea copies its prefix and value into two text
 * fields, and okPressed writes the trimmed texts back and stores the object with
 * AuditDBUtils.genericStore inside a MetaDBHelper transaction. The one-argument constructor passes
 * a new, empty XmlNamespace, so the same path both creates and updates.
 */
package org.obrinix.ui.dialog;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.hibernate.Session;
import org.obrinix.metadb.dbutils.AuditDBUtils;
import org.obrinix.metadb.model.XmlNamespace;
import org.obrinix.ui.helpers.IMetaDBCommand;
import org.obrinix.ui.helpers.MetaDBHelper;
import org.obrinix.utils.ObrinixLogger;

/**
 * Dialog that creates an XML namespace, or edits the one it is given, and stores it in the
 * MetaDB. It closes once the namespace is stored.
 */
public class XMLNamespaceDialog extends ObrinixTitleAreaDialog {

	private XmlNamespace namespace = null;

	private Text prefixTextField = null;
	private Text valueTextField = null;

	public XMLNamespaceDialog(Shell parentShell) {
		this(parentShell, new XmlNamespace());
	}

	public XMLNamespaceDialog(Shell parentShell, XmlNamespace namespace) {
		super(parentShell);
		this.namespace = namespace;
	}

	@Override
	public void create() {
		super.create();
		setTitle("XML Namespace");
		setMessage("The prefix and the value of the namespace");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite aComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 15;
		layout.marginHeight = 10;
		// Each label takes one column, and its text field spans the other four.
		layout.numColumns = 5;
		aComposite.setLayout(layout);
		aComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		new CLabel(aComposite, SWT.RIGHT).setText(" Prefix ");
		prefixTextField = new Text(aComposite, SWT.FLAT | SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// widthHint sets each field's preferred width to 300; FILL_HORIZONTAL lets the field grow
		// past that.
		data.widthHint = 300;
		data.horizontalSpan = 4;
		prefixTextField.setLayoutData(data);
		// A null prefix or value shows as an empty field.
		prefixTextField.setText(namespace.getPrefix() != null ? namespace.getPrefix() : "");

		new CLabel(aComposite, SWT.RIGHT).setText(" Value ");
		valueTextField = new Text(aComposite, SWT.FLAT | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 300;
		data.horizontalSpan = 4;
		valueTextField.setLayoutData(data);
		valueTextField.setText(namespace.getValue() != null ? namespace.getValue() : "");
		return parent;
	}

	@Override
	protected void okPressed() {
		namespace.setPrefix(prefixTextField.getText().trim());
		namespace.setValue(valueTextField.getText().trim());
		try {
			// The command's result is ignored: only an exception keeps the dialog open, after the
			// exception is logged and shown.
			MetaDBHelper.doExecuteTx(new IMetaDBCommand() {
				public Object execute(Session aSession) throws Throwable {
					AuditDBUtils.genericStore(aSession, namespace);
					return true;
				}
			});
			close();
		} catch (Exception e) {
			ObrinixLogger.error("org.obrinix.ui", e.getMessage(), e);
			MessageDialog.openError(getShell(), "Obrinix", "An error is occurred [" + e.getMessage() + "]");
		}
	}
}
