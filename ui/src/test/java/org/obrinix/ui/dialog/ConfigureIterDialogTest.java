/*
 * Drives ConfigureIterDialog over in-memory BPMN diagrams whose pools carry observable attributes
 * in an imobsattribute annotation. The first test adds the one attribute common to both pools from
 * the modal candidate list, picks the first process and saves. It then reopens the dialog to check
 * that the saved im.iter annotation loads back, and that a rule stored outside the dialog survives
 * a second save. The second test shows that leaving the candidate list with Escape adds nothing.
 */
package org.obrinix.ui.dialog;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.stp.bpmn.Artifact;
import org.eclipse.stp.bpmn.BpmnDiagram;
import org.eclipse.stp.bpmn.Pool;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;
import org.obrinix.ui.UiTestSupport;

public class ConfigureIterDialogTest extends UiTestSupport {

	/**
	 * Builds a pool with one artifact whose annotation lists the attributes 1-based:
	 * pool(Admissions, a1, a2) stores list size 2, [1].id a1, [1].name Name of a1, [2].id a2 and
	 * [2].name Name of a2.
	 */
	private static Pool pool(String name, String... attributes) {
		Pool pool = new Pool(name, name);
		Artifact artifact = new Artifact();
		EAnnotation annotation = EcoreFactory.eINSTANCE.createEAnnotation();
		annotation.setSource("imobsattribute");
		annotation.getDetails().put("im.obsattribute.list.size", String.valueOf(attributes.length));
		for (int i = 1; i <= attributes.length; i++) {
			annotation.getDetails().put("im.obsattribute[" + i + "].id", attributes[i - 1]);
			annotation.getDetails().put("im.obsattribute[" + i + "].name", "Name of " + attributes[i - 1]);
		}
		artifact.getEAnnotations().add(annotation);
		pool.getArtifacts().add(artifact);
		return pool;
	}

	@Test
	public void theIterIsSavedFromTheAttributesCommonToAllPoolsAndLoadsBack() {
		BpmnDiagram diagram = new BpmnDiagram("Patient iter");
		diagram.getPools().add(pool("Admissions", "a1", "a2"));
		// a1 is the only attribute in both pools, so it is the single candidate expected below.
		diagram.getPools().add(pool("Billing", "a3", "a1"));

		ConfigureIterDialog dialog = new ConfigureIterDialog(null, diagram);
		// A non-blocking open lets the test keep driving the dialog after open returns.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Shell shell = dialog.getShell();
		final List<Integer> candidates = new ArrayList<Integer>();
		// Registered before the add click, since that click opens the modal candidate list.
		onNextShell(new Consumer<Shell>() {
			public void accept(Shell attributes) {
				Table table = findAll(attributes, Table.class).get(0);
				candidates.add(table.getItemCount());
				// Double-clicking the row picks a1 from the candidate list.
				doubleClickRow(table, 0);
			}
		});
		// The first button in creation order is the add button.
		Button add = findAll(shell, Button.class).get(0);
		click(add);
		assertEquals("[1]", candidates.toString());

		CCombo firstProcess = findAll(shell, CCombo.class).get(0);
		firstProcess.select(1);
		// select does not notify listeners, so the Selection event is sent by hand.
		firstProcess.notifyListeners(SWT.Selection, new Event());
		click(button(shell, "Save Iter Data"));
		// The second CLabel shows the configuration status.
		assertEquals("Configured", findAll(shell, CLabel.class).get(1).getText());
		dialog.close();

		// Saved attributes are indexed from 0, unlike the 1-based pool annotation.
		EMap<String, String> details = diagram.getEAnnotation("im.iter").getDetails();
		assertEquals("Patient iter", details.get("im.iter.name"));
		assertEquals("Billing", details.get("im.iter.firstprocess.name"));
		assertEquals("1", details.get("im.iter.obsattribute.list.size"));
		assertEquals("a1", details.get("im.iter.obsattribute[0].id"));
		assertEquals("Name of a1", details.get("im.iter.obsattribute[0].name"));
		// Put directly into the annotation to check that a later save keeps it.
		details.put("im.iter.rule", "/patient/id");

		// A second dialog on the same diagram loads the saved status, first process and attribute.
		dialog = new ConfigureIterDialog(null, diagram);
		dialog.setBlockOnOpen(false);
		dialog.open();
		shell = dialog.getShell();
		assertEquals("Configured", findAll(shell, CLabel.class).get(1).getText());
		assertEquals("Billing", findAll(shell, CCombo.class).get(0).getText());
		assertEquals("a1", findAll(shell, Table.class).get(0).getItem(0).getText(0));
		firstProcess = findAll(shell, CCombo.class).get(0);
		firstProcess.select(0);
		firstProcess.notifyListeners(SWT.Selection, new Event());
		click(button(shell, "Save Iter Data"));
		dialog.close();
		assertEquals("Admissions", diagram.getEAnnotation("im.iter").getDetails().get("im.iter.firstprocess.name"));
		assertEquals("/patient/id", diagram.getEAnnotation("im.iter").getDetails().get("im.iter.rule"));
	}

	@Test
	public void anAttributeClickedInTheListIsNotAddedWhenTheListIsLeftWithEscape() {
		BpmnDiagram diagram = new BpmnDiagram("Patient iter");
		diagram.getPools().add(pool("Admissions", "a1"));
		ConfigureIterDialog dialog = new ConfigureIterDialog(null, diagram);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Shell shell = dialog.getShell();
		onNextShell(new Consumer<Shell>() {
			public void accept(Shell attributes) {
				selectRow(findAll(attributes, Table.class).get(0), 0);
				attributes.traverse(SWT.TRAVERSE_ESCAPE);
			}
		});
		click(findAll(shell, Button.class).get(0));
		// Escape closed the list without a pick, so there is no attribute row and the status stays
		// Not Configured.
		assertEquals(0, findAll(shell, Table.class).get(0).getItemCount());
		assertEquals("Not Configured", findAll(shell, CLabel.class).get(1).getText());
		dialog.close();
	}
}
