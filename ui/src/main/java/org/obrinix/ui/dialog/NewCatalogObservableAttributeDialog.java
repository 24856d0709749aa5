/*
 * Collects a catalog name plus "visible" and "mandatory" flags and, when OK is pressed, stores a
 * new Catalog unless one with that exact name already exists. create() sets the title-area texts
 * and createDialogArea builds the form. okPressed reads the widgets inside an IMetaDBCommand run
 * by MetaDBHelper.doExecuteTx, which receives a Hibernate Session. It closes the dialog on
 * success, warns on a duplicate name and logs and reports any exception. The public status field
 * records the outcome for callers after the dialog returns.
 */
package org.obrinix.ui.dialog;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.hibernate.Session;
import org.obrinix.metadb.dbutils.AuditDBUtils;
import org.obrinix.metadb.model.Catalog;
import org.obrinix.ui.helpers.IMetaDBCommand;
import org.obrinix.ui.helpers.MetaDBHelper;
import org.obrinix.utils.ObrinixLogger;

public class NewCatalogObservableAttributeDialog extends ObrinixTitleAreaDialog {

	private Composite aComposite = null;

	private CLabel catalogNameLabel = null;
	private Text catalogNameTextField = null;

	private CLabel catalogVisibleLabel = null;
	private Button catalogVisibleCheckBox = null;

	private CLabel catalogMandatoryLabel = null;
	private Button catalogMandatoryCheckBox = null;

	/**
	 * True only after the last OK press stored a catalog; false on a duplicate name or an
	 * exception, and readable through isStatus.
	 */
	public boolean status = false;

	public NewCatalogObservableAttributeDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	public void create() {
		super.create();
		setTitle("New Catalog");
		setMessage("Create a New Catalog");
	}

	@Override
	protected Control createContents(Composite parent) {
		return super.createContents(parent);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		aComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 15;
		layout.marginHeight = 10;
		// Each row is one label cell followed by a control spanning the other four columns, so the
		// name field and both check boxes each sit on their own row.
		layout.numColumns = 5;
		aComposite.setLayout(layout);
		aComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 200;
		data.horizontalSpan = 4;

		catalogNameLabel = new CLabel(aComposite, SWT.RIGHT);
		catalogNameLabel.setText(" Catalog Name ");
		catalogNameTextField = new Text(aComposite, SWT.FLAT | SWT.BORDER);

		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 200;
		data.horizontalSpan = 4;
		catalogNameTextField.setLayoutData(data);

		catalogVisibleLabel = new CLabel(aComposite, SWT.RIGHT);
		catalogVisibleLabel.setText(" Is Visible ");
		catalogVisibleCheckBox = new Button(aComposite, SWT.CHECK);

		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 200;
		data.horizontalSpan = 4;
		catalogVisibleCheckBox.setLayoutData(data);

		catalogMandatoryLabel = new CLabel(aComposite, SWT.RIGHT);
		catalogMandatoryLabel.setText(" Is Mandatory ");
		catalogMandatoryCheckBox = new Button(aComposite, SWT.CHECK);

		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 200;
		data.horizontalSpan = 4;
		catalogMandatoryCheckBox.setLayoutData(data);

		return parent;
	}

	@Override
	protected void okPressed() {
		try {
			// Reference to this dialog that the anonymous command uses to read the check box
			// states.
			final NewCatalogObservableAttributeDialog theDialog = this;
			status = (Boolean) MetaDBHelper.doExecuteTx(new IMetaDBCommand() {
				@Override
				public Object execute(Session aSession) throws Throwable {
					// The lookup uses the raw, untrimmed field text, and a null result means the
					// name is free. For example, if a catalog "Sales" exists, typing "Sales" makes
					// the command return false, while " Sales" is looked up as a different name.
					if (AuditDBUtils.getCatalogByName(aSession,
							catalogNameTextField.getText()) == null) {
						Catalog newCatalog = new Catalog();
						newCatalog.setName(catalogNameTextField.getText());
						newCatalog.setVisible(theDialog.catalogVisibleCheckBox
								.getSelection());
						newCatalog
								.setMandatory(theDialog.catalogMandatoryCheckBox
										.getSelection());
						AuditDBUtils.storeCatalog(aSession, newCatalog);
						return true;
					} else {
						return false;
					}
				}
			});
			// Only a successful store closes the dialog; on a duplicate name it stays open so the
			// name can be changed.
			if (status) {
				close();
			} else {
				MessageDialog
						.openWarning(
								PlatformUI.getWorkbench()
										.getActiveWorkbenchWindow().getShell(),
								"Obrinix",
								"A Catalog with this name already exist !!!");

			}
		} catch (Exception e) {
			// Any exception thrown out of doExecuteTx or by the Boolean cast is logged, shown to
			// the user and leaves status false with the dialog still open.
			ObrinixLogger.error("org.obrinix.ui", e.getMessage(), e);
			MessageDialog.openError(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getShell(), "Obrinix",
					"An error is occurred [" + e.getMessage() + "]");
			status = false;
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		super.buttonPressed(buttonId);
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

}
