/*
 * UI tests that drive the wizard for publishing a stored process to the JAXR service registry.
 * Class setup stores a process named Discharge in the MetaDB and makes sure the registry holds
 * organization Hospital and taxonomy Department. Each test then opens a non-blocking WizardDialog
 * and works its widgets through the helpers inherited from UiTestSupport. Results are checked by
 * reloading the process and asking RegistryHelper for its classifications. Tests share the
 * Discharge row, which the wizard publishes, reclassifies and removes, so each assertion reloads
 * it instead of keeping an earlier copy.
 */
package org.obrinix.ui.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.BeforeClass;
import org.junit.Test;
import org.obrinix.metadb.dbutils.AuditDBUtils;
import org.obrinix.metadb.model.Process;
import org.obrinix.metadb.model.Property;
import org.obrinix.metadb.model.PropertyStep;
import org.obrinix.metadb.model.Step;
import org.obrinix.registry.utils.JAXRServiceRegistry;
import org.obrinix.ui.ObrinixUIActivator;
import org.obrinix.ui.UiTestSupport;
import org.obrinix.ui.helpers.IMetaDBCommand;
import org.obrinix.ui.helpers.MetaDBHelper;
import org.obrinix.ui.helpers.RegistryHelper;

import standin.registry.RegistryConsole;

public class ServiceRegistryWizardTest extends UiTestSupport {

	/**
	 * Id of the Discharge process, set once in class setup and used by process() to reload the
	 * row.
	 */
	private static Long idProcess;

	@BeforeClass
	public static void storeAProcessAndFillTheRegistry() throws Exception {
		idProcess = (Long) MetaDBHelper.doExecuteTx(new IMetaDBCommand() {
			public Object execute(Session aSession) {
				Process process = new Process();
				process.setName("Discharge");
				Step start = new Step();
				start.setIsStart(true);
				start.setProcess(process);
				Property uri = new Property();
				uri.setCode("Uri");
				uri.setValue("http://localhost:8192/discharge");
				PropertyStep propertyStep = new PropertyStep();
				propertyStep.setStep(start);
				propertyStep.setProperty(uri);
				// The process, step and property are stored before the PropertyStep row that
				// refers to the step and property.
				for (Object o : new Object[] { process, start, uri, propertyStep }) {
					AuditDBUtils.genericStore(aSession, o);
				}
				// Read after storing, by which point the id is expected to have been assigned.
				return process.getIdProcess();
			}
		});
		JAXRServiceRegistry registry = (JAXRServiceRegistry) ObrinixUIActivator.getDefault().getServiceRegistry();
		registry.initRegistry();
		try {
			// Creation is skipped when Hospital already exists, so a registry filled by an earlier
			// run is reused rather than duplicated.
			if (registry.getOrganizationByName("Hospital") == null) {
				RegistryConsole.createOrganization(registry, "Hospital");
				RegistryConsole.createTaxonomy(registry, "Department", Arrays.asList("Radiology", "Cardiology"));
			}
		} finally {
			// Runs even if creating the organization or taxonomy fails, so the registry is always
			// finalized.
			registry.finalizeRegistry();
		}
	}

	private static Process process() {
		// Loads without a transaction on each call, so assertions see what the wizard last
		// committed.
		return (Process) MetaDBHelper.doExecuteNoTx(new IMetaDBCommand() {
			public Object execute(Session aSession) {
				return AuditDBUtils.getProcessById(aSession, idProcess);
			}
		});
	}

	/** Stores a process with only a name, as the deployment may write one, and returns its id. */
	private static Long storeProcess(final String name) {
		return (Long) MetaDBHelper.doExecuteTx(new IMetaDBCommand() {
			public Object execute(Session aSession) {
				Process process = new Process();
				process.setName(name);
				AuditDBUtils.genericStore(aSession, process);
				return process.getIdProcess();
			}
		});
	}

	private static void select(Combo combo, String item) {
		// select() alone sends no events, so Selection and Modify are fired by hand to run the
		// wizard's listeners. A missing item gives index -1, which select ignores.
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
		combo.notifyListeners(SWT.Modify, new Event());
	}

	/** Opens the wizard, picks the named process, names it under Hospital and goes on to the classifications. */
	private static Shell toClassificationPage(String name) {
		WizardDialog dialog = new WizardDialog(null, new ServiceRegistryWizard());
		// With blocking off, open() returns at once and the test can work the dialog on the same
		// thread.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Shell shell = dialog.getShell();
		Table processes = findAll(shell, Table.class).get(0);
		// Every row is scanned; if several rows carry the name, the last one stays selected.
		for (int row = 0; row < processes.getItemCount(); row++) {
			if (name.equals(processes.getItem(row).getText(0))) {
				selectRow(processes, row);
			}
		}
		click(button(shell, "Next >"));
		// The name page is expected to prefill its first text field with the process name.
		assertEquals(name, fields(shell).get(0).getText());
		select(findAll(shell, Combo.class).get(0), "Hospital");
		click(button(shell, "Next >"));
		return shell;
	}

	/** Runs the wizard on the process: adds the values of Department, deletes the classifications shown first. */
	private static List<String> runWizard(String addedValue, boolean deleteShown) {
		Shell shell = toClassificationPage("Discharge");
		org.eclipse.swt.widgets.List shown = findAll(shell, org.eclipse.swt.widgets.List.class).get(0);
		// Snapshot of the classifications the page showed on arrival, taken before any deletion.
		List<String> shownFirst = Arrays.asList(shown.getItems());
		if (deleteShown) {
			shown.selectAll();
			pressKey(shown, SWT.DEL);
		}
		select(findAll(shell, Combo.class).get(1), "Department");
		select(findAll(shell, Combo.class).get(2), addedValue);
		// Every button beside the list is clicked; the test relies on this adding the chosen
		// Department value to the list.
		for (Button add : findAll(shown.getParent(), Button.class)) {
			click(add);
		}
		List<String> messages = new ArrayList<String>();
		// Registered before Finish so the message box that Finish opens is answered with OK and
		// its text recorded.
		answerNextMessage("OK", messages);
		click(button(shell, "Finish"));
		assertEquals("[Business Registry Configuration Finished]", messages.toString());
		return shownFirst;
	}

	@Test
	public void aProcessIsPublishedClassifiedReclassifiedAndRemoved() throws Exception {
		// First run: the process has no classifications yet, so the page shows none, and
		// afterwards one is stored as "taxonomy;value".
		assertEquals(Collections.emptyList(), runWizard("Radiology", false));
		Process published = process();
		assertEquals("Discharge", published.getUddiName());
		assertEquals("Hospital", published.getUddiOrg());
		assertEquals(Arrays.asList("Department;Radiology"), RegistryHelper.getClassificationForService(published));

		// Second run shows the Radiology entry, deletes it and adds Cardiology, leaving only
		// Cardiology.
		assertEquals(Arrays.asList("Department;Radiology"), runWizard("Cardiology", true));
		assertEquals(Arrays.asList("Department;Cardiology"), RegistryHelper.getClassificationForService(process()));

		RegistryHelper.removeServiceFromServiceRegistry(process());
		// Removal clears both registry fields of the stored process.
		assertNull(process().getUddiName());
		assertNull(process().getUddiOrg());
	}

	@Test
	public void anotherProcessChosenAfterGoingBackNeedsItsOwnPagesBeforeFinish() {
		storeProcess("Admissions");
		Shell shell = toClassificationPage("Discharge");
		click(button(shell, "< Back"));
		click(button(shell, "< Back"));
		selectRow(findAll(shell, Table.class).get(0), 0);
		// Choosing another row on the first page keeps Finish disabled until that process's own
		// pages have been visited.
		assertFalse(button(shell, "Finish").isEnabled());
		click(button(shell, "Next >"));
		assertEquals("Admissions", fields(shell).get(0).getText());
		click(button(shell, "Next >"));
		// Admissions was never published, so its classification list starts empty.
		assertEquals(0, findAll(shell, org.eclipse.swt.widgets.List.class).get(0).getItemCount());
		assertTrue(button(shell, "Finish").isEnabled());
		shell.close();
	}

	@Test
	public void aProcessDeletedBeforeFinishIsReportedAndTheWizardStaysOpen() {
		final Long billing = storeProcess("Billing");
		Shell shell = toClassificationPage("Billing");
		// The row is deleted in its own transaction after the wizard has reached the last page, so
		// Finish works on a process that no longer exists.
		MetaDBHelper.doExecuteTx(new IMetaDBCommand() {
			public Object execute(Session aSession) {
				aSession.delete(AuditDBUtils.getProcessById(aSession, billing));
				return null;
			}
		});
		List<String> messages = new ArrayList<String>();
		answerNextMessage("OK", messages);
		click(button(shell, "Finish"));
		assertTrue(messages.toString(), messages.toString().contains("The process could not be published in the registry"));
		// On that failure the wizard reports the error and does not close.
		assertFalse(shell.isDisposed());
		shell.close();
	}

	@Test
	public void aMetaDBThatCannotBeOpenedMakesPublishingAndRemovingFail() throws Exception {
		ServiceRegistryWizard wizard = new ServiceRegistryWizard();
		wizard.setProcess(process());
		ObrinixUIActivator running = ObrinixUIActivator.getDefault();
		// Constructing this subclass is expected to make it the instance getDefault returns, so
		// any MetaDB access in the calls below throws.
		new ObrinixUIActivator() {
			public SessionFactory getSessionFactory() {
				throw new HibernateException("The MetaDB cannot be opened");
			}
		};
		try {
			assertFalse(wizard.publishToRegistry());
			assertFalse(new SelectProcessFromDBPage(null).removeFromServiceRegistry(wizard.getProcess()));
		} finally {
			// Puts the saved activator back into the static field plugin so later tests reach a
			// working MetaDB.
			Field plugin = ObrinixUIActivator.class.getDeclaredField("plugin");
			plugin.setAccessible(true);
			plugin.set(null, running);
		}
	}

	@Test
	public void theContextMenuRemovesAPublishedProcess() {
		ServiceRegistryWizard wizard = new ServiceRegistryWizard();
		wizard.setProcess(process());
		wizard.setInRegistryName("Discharge Service");
		wizard.setInRegistryOrg("Hospital");
		// Publishes directly without the dialog, so the context menu below has a published process
		// to remove.
		assertTrue(wizard.publishToRegistry());
		assertEquals("Discharge Service", process().getUddiName());

		wizard = new ServiceRegistryWizard();
		WizardDialog dialog = new WizardDialog(null, wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();

		Table processes = findAll(dialog.getShell(), Table.class).get(0);
		selectRow(processes, processes.getItemCount() - 1);
		Menu menu = processes.getMenu();
		// Fires Show before choosing the first item, as opening the context menu would, so the
		// menu can set up its items for the selected row.
		menu.notifyListeners(SWT.Show, new Event());
		menu.getItem(0).notifyListeners(SWT.Selection, new Event());
		assertNull(process().getUddiName());
		assertFalse(wizard.isPublishedInRegistry());
		// Removing the service leaves the Hospital organization in the registry.
		assertTrue(RegistryHelper.getOrganizations().contains("Hospital"));
		dialog.close();
	}
}
