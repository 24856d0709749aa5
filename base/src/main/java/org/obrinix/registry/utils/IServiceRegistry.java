package org.obrinix.registry.utils;

import java.util.List;

import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.ServiceBinding;

/**
 * The service registry where processes are published as services of an organization and
 * classified by taxonomies. Calls between initRegistry and finalizeRegistry share one connection.
 */
public interface IServiceRegistry {

	void initRegistry() throws Exception;

	/** Closes the connection opened by initRegistry; it never fails. */
	void finalizeRegistry();

	List<ClassificationScheme> getAllClassificationScheme() throws Exception;

	List<String> getClassificationSchemeValues(String taxonomyName) throws Exception;

	List<Organization> getAllOrganizations() throws Exception;

	Organization getOrganizationByName(String name) throws Exception;

	Service getServiceByOrganizationAndServiceName(Organization organization, String serviceName) throws Exception;

	Service getServiceByOrganizationNameAndServiceName(String organizationName, String serviceName) throws Exception;

	/** Each classification as "scheme;value". */
	List<String> getAllClassificationsForService(Organization organization, Service service) throws Exception;

	void deleteService(Organization organization, Service service) throws Exception;

	Service publishService(Organization organization, Service service, List<ServiceBinding> bindings) throws Exception;

	Service newService(String name, String description) throws Exception;

	ServiceBinding newServiceBinding(String name, String uri) throws Exception;

	void removeAllClassificationForService(Service service) throws Exception;

	ClassificationScheme getClassificationSchemeByName(String name) throws Exception;

	void classifyServiceByTaxonomy(Service service, ClassificationScheme scheme, String value) throws Exception;
}
