/*
 * createControl builds the widgets and their listeners. Each listener edits the classifications
 * list, then calls showClassifications, which copies the list into the list widget and hands it to
 * the wizard. setVisible reloads that list only when the wizard's process differs from the one
 * last shown, so edits survive moving back and forth between pages for the same process. The page
 * starts incomplete and becomes complete once a process is loaded. isPageComplete turns false
 * again whenever the wizard's process no longer matches shownProcess, until the page is shown
 * anew.
 */
package org.obrinix.ui.wizards;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.obrinix.ui.ObrinixUIActivator;
import org.obrinix.ui.helpers.RegistryHelper;

/**
 * Wizard page that builds the classifications of the selected process, each "scheme;value": a
 * taxonomy and one of its values are added with the add button, and DEL removes the selected
 * ones. A process already published starts from its classifications in the registry. The list
 * goes to the owning wizard.
 */
public class ClassificationPage extends WizardPage {

	/**
	 * Read-only, so its text is either empty or one of the registry taxonomies loaded in
	 * createControl.
	 */
	private Combo taxonomyCombo = null;

	/**
	 * Its items are replaced with the values of the chosen taxonomy each time the taxonomy
	 * selection changes.
	 */
	private Combo valueCombo = null;

	private List classificationList = null;

	/**
	 * Entries are taxonomy;value strings with no duplicates, since the add button checks contains
	 * first; setVisible replaces the list with a new one when the process changes.
	 */
	private java.util.List<String> classifications = new ArrayList<String>();

	//The process whose classifications are shown
	private org.obrinix.metadb.model.Process shownProcess = null;

	private ISelection selection;

	public ClassificationPage(ISelection selectionParam) {
		super("Classification Page",
			  "Classify the Process in Registry",
			  ObrinixUIActivator.getImageDescriptor("icons" + File.separator + "obrinix_logo.jpg"));
		this.setDescription("Choose a taxonomy and its value, then add it to the classifications");
		this.selection = selectionParam;
	}

	public void createControl(Composite parent) {
		Composite mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayout(new GridLayout(3, false));

		new Label(mainComposite, SWT.NONE).setText("Taxonomy");
		taxonomyCombo = new Combo(mainComposite, SWT.READ_ONLY);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		taxonomyCombo.setLayoutData(data);
		taxonomyCombo.setItems(RegistryHelper.getTaxonomies().toArray(new String[0]));

		new Label(mainComposite, SWT.NONE).setText("Value");
		valueCombo = new Combo(mainComposite, SWT.READ_ONLY);
		valueCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button addButton = new Button(mainComposite, SWT.PUSH);
		addButton.setImage(ObrinixUIActivator.getImageDescriptor("icons" + File.separator + "add.png").createImage());

		// MULTI lets the DEL key remove several classifications at once.
		classificationList = new List(mainComposite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 3;
		classificationList.setLayoutData(data);

		taxonomyCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				valueCombo.setItems(RegistryHelper.getTaxonomyValues(taxonomyCombo.getText()).toArray(new String[0]));
			}
		});
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String classification = taxonomyCombo.getText() + ";" + valueCombo.getText();
				// The value can only be non-empty after a taxonomy was chosen, because the
				// read-only value combo gets its items only from the taxonomy listener. For
				// taxonomy Region and value Europe the entry is Region;Europe, and adding it a
				// second time does nothing.
				if (valueCombo.getText().length() > 0 && !classifications.contains(classification)) {
					classifications.add(classification);
					showClassifications();
				}
			}
		});
		classificationList.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.DEL) {
					// Removal matches by string, which works because the list items are exactly
					// the model entries copied in by showClassifications.
					for (String selected : classificationList.getSelection()) {
						classifications.remove(selected);
					}
					showClassifications();
				}
			}
		});

		setControl(mainComposite);
		// Stays incomplete until setVisible loads the classifications of a process.
		setPageComplete(false);
	}

	@Override
	public void setVisible(boolean visible) {
		// The owning wizard must be a ServiceRegistryWizard, or the cast throws
		// ClassCastException.
		ServiceRegistryWizard wiz = (ServiceRegistryWizard) getWizard();
		// Compared by identity: the same process keeps the user's edits, while a different one
		// discards them and reloads.
		if (visible && wiz.getProcess() != shownProcess) {
			shownProcess = wiz.getProcess();
			classifications = new ArrayList<String>();
			if (wiz.isPublishedInRegistry()) {
				classifications.addAll(RegistryHelper.getClassificationForService(shownProcess));
			}
			showClassifications();
			// Complete even with no classifications, since none is required.
			setPageComplete(true);
		}
		super.setVisible(visible);
	}

	@Override
	public boolean isPageComplete() {
		return super.isPageComplete() && shownProcess == ((ServiceRegistryWizard) getWizard()).getProcess();
	}

	/**
	 * Called after every change so the widget and the wizard always get the same list.
	 */
	private void showClassifications() {
		classificationList.setItems(classifications.toArray(new String[0]));
		((ServiceRegistryWizard) getWizard()).setClassifications(classifications);
	}
}
