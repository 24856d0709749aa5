/*
 * Runs against the registry that initRegistry connects to: before each test it creates the
 * Hospital organization and the Department taxonomy (Radiology, Cardiology) through
 * RegistryConsole unless Hospital already exists, and it closes the connection after each test.
 * The tests cover publishing, finding, classifying and deleting a service, listing taxonomies and
 * organizations, and lookups of unknown names.
 */
package org.obrinix.registry.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.Service;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.registry.RegistryConsole;

public class JAXRServiceRegistryTest {

	private final JAXRServiceRegistry registry = new JAXRServiceRegistry();

	@Before
	public void connect() throws Exception {
		registry.initRegistry();
		if (registry.getOrganizationByName("Hospital") == null) {
			RegistryConsole.createOrganization(registry, "Hospital");
			RegistryConsole.createTaxonomy(registry, "Department", Arrays.asList("Radiology", "Cardiology"));
		}
	}

	@After
	public void disconnect() {
		registry.finalizeRegistry();
	}

	@Test
	public void aPublishedServiceIsFoundClassifiedAndDeleted() throws Exception {
		Organization hospital = registry.getOrganizationByName("Hospital");
		Service service = registry.newService("Admissions", "Description for Admissions");
		registry.publishService(hospital, service,
				Collections.singletonList(registry.newServiceBinding("Admissions", "http://localhost:8192/admissions")));

		Service found = registry.getServiceByOrganizationNameAndServiceName("Hospital", "Admissions");
		assertEquals(service.getKey().getId(), found.getKey().getId());
		assertEquals(1, found.getServiceBindings().size());

		registry.classifyServiceByTaxonomy(found, registry.getClassificationSchemeByName("Department"), "Radiology");
		found = registry.getServiceByOrganizationAndServiceName(hospital, "Admissions");
		registry.classifyServiceByTaxonomy(found, registry.getClassificationSchemeByName("Department"), "Cardiology");
		found = registry.getServiceByOrganizationAndServiceName(hospital, "Admissions");
		assertEquals(Arrays.asList("Department;Radiology", "Department;Cardiology"),
				registry.getAllClassificationsForService(hospital, found));

		registry.removeAllClassificationForService(found);
		found = registry.getServiceByOrganizationAndServiceName(hospital, "Admissions");
		assertTrue(registry.getAllClassificationsForService(hospital, found).isEmpty());

		registry.deleteService(hospital, found);
		assertNull(registry.getServiceByOrganizationAndServiceName(hospital, "Admissions"));
	}

	@Test
	public void taxonomiesAndOrganizationsAreListed() throws Exception {
		assertEquals("Department", registry.getAllClassificationScheme().get(0).getName().getValue());
		assertEquals(Arrays.asList("Radiology", "Cardiology"), registry.getClassificationSchemeValues("Department"));
		assertEquals("Hospital", registry.getAllOrganizations().get(0).getName().getValue());
	}

	@Test
	public void unknownNamesAreNotFound() throws Exception {
		assertNull(registry.getOrganizationByName("Hospita"));
		assertNull(registry.getClassificationSchemeByName("Depart"));
		try {
			registry.getClassificationSchemeValues("Depart");
		} catch (Exception expected) {
			return;
		}
		throw new AssertionError("an unknown taxonomy has no values");
	}
}
