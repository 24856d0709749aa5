/*
 * A command-line driver that opens the plug-in's dialogs, wizard, importers and combo providers
 * one at a time and prints what they produce to standard output. The diagram helper builds a BPMN
 * diagram in memory from the arguments, the iter helper reads back the im.iter annotation the
 * dialog leaves on it, and the attribute helper loads a stored Attribute through MetaDBHelper for
 * the rules dialogs. Each command runs on the same Display and Shell, and the Display is disposed
 * after the command returns.
 */
package org.obrinix.example;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.stp.bpmn.Artifact;
import org.eclipse.stp.bpmn.BpmnDiagram;
import org.eclipse.stp.bpmn.Pool;
import org.eclipse.stp.im.resources.IImResource;
import org.eclipse.stp.im.resources.IImResourceImporter;
import org.eclipse.stp.im.resources.datasources.DataSourceImResource;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.hibernate.Session;
import org.obrinix.metadb.dbutils.AuditDBUtils;
import org.obrinix.metadb.model.Attribute;
import org.obrinix.ui.ObrinixUIActivator;
import org.obrinix.ui.combovaluesprovider.ObrinixHL72XMLTransformationComboProvider;
import org.obrinix.ui.combovaluesprovider.ObrinixXML2HL7TransformationComboProvider;
import org.obrinix.ui.dialog.ConfigureIterDialog;
import org.obrinix.ui.dialog.ListExtractionRulesDialog;
import org.obrinix.ui.dialog.ListXmlNamespacesDialog;
import org.obrinix.ui.dialog.NewCatalogObservableAttributeDialog;
import org.obrinix.ui.dialog.NewObservableAttributeDialog;
import org.obrinix.ui.helpers.IMetaDBCommand;
import org.obrinix.ui.helpers.MetaDBHelper;
import org.obrinix.ui.resource.ObrinixCfgFileResourceImporter;
import org.obrinix.ui.resource.ObrinixOnLineResourceImporter;
import org.obrinix.ui.resource.ObrinixResourceConfigurator;
import org.obrinix.ui.view.ExtractionRuleObservableAttribute;
import org.obrinix.ui.view.ObservableAttributeTreeElement;
import org.obrinix.ui.wizards.ServiceRegistryWizard;
import org.obrinix.utils.ObrinixUtilsActivator;

/**
 * Does the host workbench's part: creates the two activators, a Display and a Shell, and starts
 * the job named on the command line.
 *
 *   iter POOL...           each POOL as NAME:ID=ATTRIBUTE,ID=ATTRIBUTE
 *   namespaces | catalog | attribute | wizard | combo
 *   rules NAME | pick-rule NAME
 *   import-file | import-online
 */
public class HostExample {

	public static void main(String[] args) {
		// Both activators are built before any dialog. ObrinixUtilsActivator's constructor stores
		// itself, so getDefault returns this instance from then on.
		new ObrinixUtilsActivator();
		new ObrinixUIActivator();
		Display display = new Display();
		Shell shell = new Shell(display);
		// Running with no argument throws ArrayIndexOutOfBoundsException. An unknown command opens
		// nothing and only disposes the display.
		String command = args[0];
		if (command.equals("iter")) {
			BpmnDiagram diagram = diagram(args);
			// The dialog is opened twice on the same diagram and im.iter is printed after each
			// run, so the output shows what a second run leaves after the first. If the diagram
			// has no such annotation, null is printed.
			new ConfigureIterDialog(shell, diagram).open();
			System.out.println("im.iter: " + iter(diagram));
			new ConfigureIterDialog(shell, diagram).open();
			System.out.println("im.iter: " + iter(diagram));
		} else if (command.equals("namespaces")) {
			new ListXmlNamespacesDialog(shell).open();
			System.out.println("Namespaces: " + MetaDBHelper.getNameSpaceMap());
		} else if (command.equals("catalog")) {
			NewCatalogObservableAttributeDialog dialog = new NewCatalogObservableAttributeDialog(shell);
			dialog.open();
			System.out.println("Catalog stored: " + dialog.isStatus());
		} else if (command.equals("attribute")) {
			NewObservableAttributeDialog dialog = new NewObservableAttributeDialog(shell);
			dialog.open();
			System.out.println("Attribute stored: " + dialog.isStatus());
		} else if (command.equals("rules") || command.equals("pick-rule")) {
			boolean picking = command.equals("pick-rule");
			// args[1] must name a stored attribute, or the attribute helper throws
			// NullPointerException. The picking flag and its hint text are passed to the dialog
			// together.
			ListExtractionRulesDialog dialog = new ListExtractionRulesDialog(shell, attribute(args[1]), picking,
					picking ? "Double-click the rule to pick" : "Double-click a rule to edit it, DEL deletes it");
			dialog.open();
			// The selection is read for both commands but printed only when picking. No selection
			// prints null.
			ExtractionRuleObservableAttribute rule = dialog.getSelectedRule();
			if (picking) {
				System.out.println("Picked rule: " + (rule == null ? null : rule.getName() + " " + rule.getExpression()));
			}
		} else if (command.equals("wizard")) {
			new WizardDialog(shell, new ServiceRegistryWizard()).open();
		} else if (command.equals("import-file") || command.equals("import-online")) {
			IImResourceImporter importer = command.equals("import-file") ? new ObrinixCfgFileResourceImporter()
					: new ObrinixOnLineResourceImporter();
			List<IImResource> resources = importer.importResources("datasource");
			for (IImResource resource : resources) {
				// One line per imported resource, with its id and the four datasource properties,
				// including the password.
				System.out.println(resource.getId() + " url=" + resource.getProperty(DataSourceImResource.DATASOURCE_URL)
						+ " driver=" + resource.getProperty(DataSourceImResource.DATASOURCE_DRIVER)
						+ " user=" + resource.getProperty(DataSourceImResource.DATASOURCE_USER)
						+ " password=" + resource.getProperty(DataSourceImResource.DATASOURCE_PASSWORD));
			}
			// The configuration is built from the same resource list and the same type string that
			// the importer was given.
			System.out.println(new ObrinixResourceConfigurator().getConfiguration(resources, "datasource"));
		} else if (command.equals("combo")) {
			System.out.println(new ObrinixHL72XMLTransformationComboProvider().getTransformationType());
			System.out.println(new ObrinixXML2HL7TransformationComboProvider().getTransformationType());
		}
		// Reached after every command that returns normally. An exception thrown earlier skips the
		// dispose.
		display.dispose();
	}

	/** A pool per argument, each with one artifact annotated with its observable attributes. */
	private static BpmnDiagram diagram(String[] args) {
		// For example, iter Ward:a1=Patient Id,a2=Bed gives pool1 named Ward. Its annotation has
		// im.obsattribute.list.size=2, im.obsattribute[1].id=a1, im.obsattribute[1].name=Patient
		// Id, im.obsattribute[2].id=a2 and im.obsattribute[2].name=Bed.
		BpmnDiagram diagram = new BpmnDiagram("Example Iter");
		for (int p = 1; p < args.length; p++) {
			// split with limit 2 keeps any later colons in the attribute part. An argument without
			// a colon throws ArrayIndexOutOfBoundsException on the next index [1].
			String[] nameAndAttributes = args[p].split(":", 2);
			Pool pool = new Pool("pool" + p, nameAndAttributes[0]);
			EAnnotation annotation = EcoreFactory.eINSTANCE.createEAnnotation();
			annotation.setSource("imobsattribute");
			String[] attributes = nameAndAttributes[1].split(",");
			annotation.getDetails().put("im.obsattribute.list.size", String.valueOf(attributes.length));
			// The keys are numbered from 1 while the array is read from 0. An attribute without =
			// throws ArrayIndexOutOfBoundsException.
			for (int i = 1; i <= attributes.length; i++) {
				String[] idAndName = attributes[i - 1].split("=", 2);
				annotation.getDetails().put("im.obsattribute[" + i + "].id", idAndName[0]);
				annotation.getDetails().put("im.obsattribute[" + i + "].name", idAndName[1]);
			}
			Artifact artifact = new Artifact();
			artifact.getEAnnotations().add(annotation);
			pool.getArtifacts().add(artifact);
			diagram.getPools().add(pool);
		}
		return diagram;
	}

	/**
	 * The details are copied into a TreeMap, so the printed map is sorted by key.
	 */
	private static Map<String, String> iter(BpmnDiagram diagram) {
		EAnnotation iter = diagram.getEAnnotation("im.iter");
		return iter == null ? null : new TreeMap<String, String>(iter.getDetails().map());
	}

	private static ObservableAttributeTreeElement attribute(final String name) {
		// The lookup runs in the session that MetaDBHelper passes to the command. An unknown name
		// gives null, and getIdAttribute then throws NullPointerException.
		Attribute attribute = (Attribute) MetaDBHelper.doExecuteNoTx(new IMetaDBCommand() {
			public Object execute(Session aSession) {
				return AuditDBUtils.getAttributeByName(aSession, name);
			}
		});
		return new ObservableAttributeTreeElement(String.valueOf(attribute.getIdAttribute()), attribute.getName());
	}
}
