/*
 * Stand-in for the service registry's own administration console: creates organizations, and
 * taxonomies with their values, in the registry that JAXRServiceRegistry connects to. A taxonomy
 * is written the way JAXRServiceRegistry reads it back.
 *
 *   organization NAME...
 *   taxonomy NAME VALUE...
 */
package standin.registry;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.registry.BusinessLifeCycleManager;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Key;

import org.obrinix.registry.utils.JAXRServiceRegistry;

public class RegistryConsole {

	public static void main(String[] args) throws Exception {
		JAXRServiceRegistry registry = new JAXRServiceRegistry();
		registry.initRegistry();
		try {
			List<String> names = Arrays.asList(args).subList(1, args.length);
			if ("organization".equals(args[0])) {
				for (String name : names) {
					createOrganization(registry, name);
				}
			} else if ("taxonomy".equals(args[0])) {
				createTaxonomy(registry, names.get(0), names.subList(1, names.size()));
			} else {
				System.err.println("usage: organization NAME... | taxonomy NAME VALUE...");
			}
		} finally {
			registry.finalizeRegistry();
		}
	}

	public static void createOrganization(JAXRServiceRegistry registry, String name) throws JAXRException {
		BusinessLifeCycleManager manager = registry.getLifeCycleManager();
		JAXRServiceRegistry.first(manager.saveOrganizations(Collections.singleton(manager.createOrganization(name))));
	}

	public static void createTaxonomy(JAXRServiceRegistry registry, String name, List<String> values)
			throws Exception {
		BusinessLifeCycleManager manager = registry.getLifeCycleManager();
		ClassificationScheme taxonomy = manager.createClassificationScheme(name, name);
		taxonomy.addClassification(manager.createClassification(
				registry.getClassificationSchemeByName(JAXRServiceRegistry.UDDI_TYPES),
				JAXRServiceRegistry.CATEGORIZATION, JAXRServiceRegistry.CATEGORIZATION));
		taxonomy.setKey((Key) JAXRServiceRegistry.first(manager.saveClassificationSchemes(Collections.singleton(taxonomy))));
		for (String value : values) {
			taxonomy.addClassification(manager.createClassification(taxonomy, value, value));
		}
		JAXRServiceRegistry.first(manager.saveClassificationSchemes(Collections.singleton(taxonomy)));
	}
}
