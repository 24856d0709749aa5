/*
 * A JAXR client of the service registry that keeps one connection, with its query and life-cycle
 * managers, in three fields. initRegistry fills these fields from the merged settings and
 * finalizeRegistry clears them, so the other methods work only between those two calls. Reads go
 * through BusinessQueryManager and writes through BusinessLifeCycleManager. Every BulkResponse
 * passes through check or first, which turn the registry's first reported error into a thrown
 * JAXRException. Taxonomies are found by an exact-name scheme lookup, and their values are read
 * back from the scheme's classifications of itself.
 */
package org.obrinix.registry.utils;

import java.io.InputStream;
import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.xml.registry.BulkResponse;
import javax.xml.registry.BusinessLifeCycleManager;
import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.Connection;
import javax.xml.registry.ConnectionFactory;
import javax.xml.registry.FindQualifier;
import javax.xml.registry.JAXRException;
import javax.xml.registry.LifeCycleManager;
import javax.xml.registry.RegistryService;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.ServiceBinding;

/**
 * The service registry reached through JAXR. The connection settings come from registry.properties
 * on the class path; a Java system property of the same name overrides each of them.
 *
 * A taxonomy is a classification scheme classified as "categorization" by uddi-org:types, and
 * its values are kept as classifications of the scheme by itself, each named by its value.
 */
public class JAXRServiceRegistry implements IServiceRegistry {

	/**
	 * The scheme name and value that mark a scheme as a taxonomy. getAllClassificationScheme
	 * filters by this pair, and RegistryConsole writes the same pair.
	 */
	public static final String UDDI_TYPES = "uddi-org:types";
	public static final String CATEGORIZATION = "categorization";

	/**
	 * Passed as findQualifiers, so a name lookup must match the whole name.
	 */
	private static final Collection<String> EXACT_NAME = Collections.singleton(FindQualifier.EXACT_NAME_MATCH);

	/**
	 * These three fields are null before initRegistry and after finalizeRegistry. Most methods
	 * dereference queryManager or lifeCycleManager, so calling them outside that window throws
	 * NullPointerException.
	 */
	private Connection connection = null;
	private BusinessQueryManager queryManager = null;
	private BusinessLifeCycleManager lifeCycleManager = null;

	public void initRegistry() throws Exception {
		Properties settings = new Properties();
		// getResourceAsStream returns null when registry.properties is not on the class path, and
		// Properties.load then throws NullPointerException.
		try (InputStream in = JAXRServiceRegistry.class.getResourceAsStream("/registry.properties")) {
			settings.load(in);
		}
		// Only keys already in the file can be overridden; a system property whose name is absent
		// from the file is ignored. For example, a file with obrinix.registry.user=a run with
		// -Dobrinix.registry.user=b uses b.
		for (String name : settings.stringPropertyNames()) {
			settings.setProperty(name, System.getProperty(name, settings.getProperty(name)));
		}
		// ConnectionFactory.newInstance reads its implementation class from this system property,
		// so the property is set before the factory is made. If the key is missing,
		// System.setProperty gets null and throws NullPointerException.
		System.setProperty("javax.xml.registry.ConnectionFactoryClass",
				settings.getProperty("javax.xml.registry.ConnectionFactoryClass"));
		ConnectionFactory factory = ConnectionFactory.newInstance();
		factory.setProperties(settings);
		connection = factory.createConnection();
		// The password key must be present, or toCharArray throws NullPointerException. The
		// connection keeps these credentials for later calls.
		connection.setCredentials(Collections.singleton(new PasswordAuthentication(
				settings.getProperty("obrinix.registry.user"),
				settings.getProperty("obrinix.registry.password").toCharArray())));
		RegistryService registryService = connection.getRegistryService();
		queryManager = registryService.getBusinessQueryManager();
		lifeCycleManager = registryService.getBusinessLifeCycleManager();
	}

	/**
	 * This works even if initRegistry was never called or the registry was already finalized,
	 * because a null connection is skipped. The fields are cleared even when close throws.
	 */
	public void finalizeRegistry() {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (JAXRException e) {
			// the connection is dropped either way
		}
		connection = null;
		queryManager = null;
		lifeCycleManager = null;
	}

	/** The life-cycle manager of the open connection, for the registry's own console. */
	public BusinessLifeCycleManager getLifeCycleManager() {
		return lifeCycleManager;
	}

	public List<ClassificationScheme> getAllClassificationScheme() throws Exception {
		// This classification is used only as a search filter, so findConcepts returns just the
		// concepts marked as taxonomies.
		Classification taxonomy = lifeCycleManager.createClassification(
				getClassificationSchemeByName(UDDI_TYPES), CATEGORIZATION, CATEGORIZATION);
		List<ClassificationScheme> schemes = new ArrayList<ClassificationScheme>();
		// The pattern % matches every name. Each concept found is read again by its key as a
		// ClassificationScheme, so the list holds one scheme per taxonomy.
		for (Object concept : check(queryManager.findConcepts(null, Collections.singleton("%"),
				Collections.singleton(taxonomy), null, null))) {
			schemes.add((ClassificationScheme) queryManager.getRegistryObject(
					((RegistryObject) concept).getKey().getId(), LifeCycleManager.CLASSIFICATION_SCHEME));
		}
		return schemes;
	}

	public List<String> getClassificationSchemeValues(String taxonomyName) throws Exception {
		ClassificationScheme found = getClassificationSchemeByName(taxonomyName);
		// An unknown taxonomy name throws here rather than giving an empty list.
		if (found == null) {
			throw new JAXRException("No taxonomy named " + taxonomyName);
		}
		// read as a concept, the scheme comes with its classifications
		RegistryObject scheme = queryManager.getRegistryObject(found.getKey().getId(), LifeCycleManager.CONCEPT);
		List<String> values = new ArrayList<String>();
		for (Object o : scheme.getClassifications()) {
			Classification value = (Classification) o;
			// Only classifications whose scheme is this scheme itself are values, so the
			// categorization marker, whose scheme is uddi-org:types, is dropped. For example,
			// taxonomy Region with values North and South gives [North, South].
			if (scheme.getKey().getId().equals(value.getClassificationScheme().getKey().getId())) {
				values.add(value.getName().getValue());
			}
		}
		return values;
	}

	@SuppressWarnings("unchecked")
	public List<Organization> getAllOrganizations() throws Exception {
		// The unchecked cast relies on findOrganizations returning only Organization objects. The
		// result is copied into a new modifiable list.
		return new ArrayList<Organization>((Collection<Organization>) check(queryManager.findOrganizations(
				null, Collections.singleton("%"), null, null, null, null)));
	}

	public Organization getOrganizationByName(String name) throws Exception {
		// Returns null when no organization has exactly this name. When several do, the first one
		// in the response is returned.
		return (Organization) first(queryManager.findOrganizations(EXACT_NAME, Collections.singleton(name),
				null, null, null, null));
	}

	public Service getServiceByOrganizationAndServiceName(Organization organization, String serviceName)
			throws Exception {
		// A service that is not found gives null. A found service is read again by its key as a
		// SERVICE.
		Service found = (Service) first(queryManager.findServices(organization.getKey(), EXACT_NAME,
				Collections.singleton(serviceName), null, null));
		return found == null ? null
				: (Service) queryManager.getRegistryObject(found.getKey().getId(), LifeCycleManager.SERVICE);
	}

	public Service getServiceByOrganizationNameAndServiceName(String organizationName, String serviceName)
			throws Exception {
		// An unknown organization name gives a null organization, and the called method then
		// throws NullPointerException on organization.getKey().
		return getServiceByOrganizationAndServiceName(getOrganizationByName(organizationName), serviceName);
	}

	public List<String> getAllClassificationsForService(Organization organization, Service service)
			throws Exception {
		List<String> classifications = new ArrayList<String>();
		// Each classification's scheme is read by key to get its name, then joined with the value.
		// For example, scheme Region and value North give Region;North. A service with no
		// classifications gives an empty list.
		for (Object o : service.getClassifications()) {
			Classification classification = (Classification) o;
			RegistryObject scheme = queryManager.getRegistryObject(
					classification.getClassificationScheme().getKey().getId(), LifeCycleManager.CLASSIFICATION_SCHEME);
			classifications.add(scheme.getName().getValue() + ";" + classification.getName().getValue());
		}
		return classifications;
	}

	public void deleteService(Organization organization, Service service) throws Exception {
		check(lifeCycleManager.deleteServices(Collections.singleton(service.getKey())));
	}

	public Service publishService(Organization organization, Service service, List<ServiceBinding> bindings)
			throws Exception {
		// The caller's Service is changed in place before the save, so the change remains even if
		// the save fails. The registry-assigned key is set on the same object, which is then
		// returned.
		service.addServiceBindings(bindings);
		service.setProvidingOrganization(organization);
		service.setKey((Key) first(lifeCycleManager.saveServices(Collections.singleton(service))));
		return service;
	}

	public Service newService(String name, String description) throws Exception {
		Service service = lifeCycleManager.createService(name);
		service.setDescription(lifeCycleManager.createInternationalString(description));
		return service;
	}

	public ServiceBinding newServiceBinding(String name, String uri) throws Exception {
		ServiceBinding binding = lifeCycleManager.createServiceBinding();
		binding.setName(lifeCycleManager.createInternationalString(name));
		// URI validation is turned off, so JAXR accepts the access URI without checking it.
		binding.setValidateURI(false);
		binding.setAccessURI(uri);
		return binding;
	}

	public void removeAllClassificationForService(Service service) throws Exception {
		// The empty list is saved in the same call, so the removal reaches the registry at once.
		service.setClassifications(new ArrayList<Classification>());
		check(lifeCycleManager.saveServices(Collections.singleton(service)));
	}

	public ClassificationScheme getClassificationSchemeByName(String name) throws Exception {
		return queryManager.findClassificationSchemeByName(EXACT_NAME, name);
	}

	public void classifyServiceByTaxonomy(Service service, ClassificationScheme scheme, String value)
			throws Exception {
		// a classification read back has lost its value: each is written again from its name
		List<Classification> classifications = new ArrayList<Classification>();
		// Every existing classification is recreated and the new value is appended. Repeated calls
		// therefore add values one by one, and this method does not skip a value the service
		// already has.
		for (Object o : service.getClassifications()) {
			Classification kept = (Classification) o;
			String keptValue = kept.getName().getValue();
			classifications.add(lifeCycleManager.createClassification(kept.getClassificationScheme(), keptValue, keptValue));
		}
		classifications.add(lifeCycleManager.createClassification(scheme, value, value));
		service.setClassifications(classifications);
		check(lifeCycleManager.saveServices(Collections.singleton(service)));
	}

	/** The first object of a registry response, null when empty; the response's error is thrown. */
	public static Object first(BulkResponse response) throws JAXRException {
		// An empty response gives null. A response with several objects gives whichever one its
		// collection iterates first.
		Collection<?> found = check(response);
		return found.isEmpty() ? null : found.iterator().next();
	}

	private static Collection<?> check(BulkResponse response) throws JAXRException {
		// getExceptions may be null when there were no errors. Only the first exception is thrown,
		// cast to JAXRException, and the rest are dropped.
		if (response.getExceptions() != null && !response.getExceptions().isEmpty()) {
			throw (JAXRException) response.getExceptions().iterator().next();
		}
		return response.getCollection();
	}
}
