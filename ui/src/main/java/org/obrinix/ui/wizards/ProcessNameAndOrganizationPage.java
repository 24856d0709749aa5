/*
 * The constructor and createControl build a name field and a read-only organization combo filled
 * from the registry. Both widgets are wired to one listener that copies their values into the
 * wizard and sets completion. Each time the page becomes visible it refills the fields from the
 * wizard's process, and setText on the name field fires that listener, so the wizard's values and
 * the completion state follow. isPageComplete also requires the wizard's process to still be the
 * one last shown.
 */
package org.obrinix.ui.wizards;

import java.io.File;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.obrinix.ui.ObrinixUIActivator;
import org.obrinix.ui.helpers.RegistryHelper;

/**
 * Wizard page where the selected process gets its name in the registry and the organization that
 * provides it; both go to the owning wizard. A process already published shows its current name
 * and organization, which cannot be changed here.
 */
public class ProcessNameAndOrganizationPage extends WizardPage {

	private Text nameText = null;

	private Combo organizationCombo = null;

	//The process whose name and organization are shown
	private org.obrinix.metadb.model.Process shownProcess = null;

	private ISelection selection;

	public ProcessNameAndOrganizationPage(ISelection selectionParam) {
		super("Process Name And Organization Page",
			  "Name the Process in Registry and choose its Organization",
			  ObrinixUIActivator.getImageDescriptor("icons" + File.separator + "obrinix_logo.jpg"));
		this.setDescription("The name the process is published under, and the organization that provides it");
		this.selection = selectionParam;
	}

	public void createControl(Composite parent) {
		Composite mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayout(new GridLayout(2, false));

		new Label(mainComposite, SWT.NONE).setText("Name in Registry");
		nameText = new Text(mainComposite, SWT.BORDER);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		new Label(mainComposite, SWT.NONE).setText("Organization");
		organizationCombo = new Combo(mainComposite, SWT.READ_ONLY);
		organizationCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		organizationCombo.setItems(RegistryHelper.getOrganizations().toArray(new String[0]));

		// One listener serves both widgets: the trimmed name and the organization go to the
		// wizard. The page completes only when both read back non-empty, so a name of three
		// spaces, or no chosen organization, keeps it incomplete.
		ModifyListener toWizard = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				ServiceRegistryWizard wiz = (ServiceRegistryWizard) getWizard();
				wiz.setInRegistryName(nameText.getText().trim());
				wiz.setInRegistryOrg(organizationCombo.getText());
				setPageComplete(wiz.getInRegistryName().length() > 0 && wiz.getInRegistryOrg().length() > 0);
			}
		};
		nameText.addModifyListener(toWizard);
		organizationCombo.addModifyListener(toWizard);

		setControl(mainComposite);
		// Incomplete until both fields hold a value.
		setPageComplete(false);
	}

	@Override
	public void setVisible(boolean visible) {
		// Unlike the classification page, the fields are refilled on every showing, so a name
		// typed earlier is replaced.
		if (visible) {
			ServiceRegistryWizard wiz = (ServiceRegistryWizard) getWizard();
			shownProcess = wiz.getProcess();
			boolean published = wiz.isPublishedInRegistry();
			// A published process shows its registry name; any other process offers its own name
			// as the default.
			nameText.setText(published ? wiz.getProcess().getUddiName() : wiz.getProcess().getName());
			if (published) {
				// indexOf gives -1 when the organization is not among the loaded items, and select
				// ignores that index, leaving the current choice.
				organizationCombo.select(organizationCombo.indexOf(wiz.getProcess().getUddiOrg()));
			}
			// A published process keeps its name and organization, so both widgets are disabled;
			// for any other process they are enabled again.
			nameText.setEnabled(!published);
			organizationCombo.setEnabled(!published);
		}
		super.setVisible(visible);
	}

	@Override
	public boolean isPageComplete() {
		return super.isPageComplete() && shownProcess == ((ServiceRegistryWizard) getWizard()).getProcess();
	}
}
