/*
 * Wraps the UI activator's IServiceRegistry for several lookups: taxonomy names, taxonomy values,
 * organization names and a service's classifications. It also removes a process's registered
 * service. Each method but getServiceRegistry calls initRegistry before use and finalizeRegistry
 * in a finally block. The lookups log failures and return a list, empty unless entries were added
 * before the failure. Removal also clears the process's UDDI name and organization in the metadata
 * database within one Hibernate transaction, and it rethrows failures wrapped in a
 * RuntimeException.
 */
package org.obrinix.ui.helpers;

import java.util.ArrayList;
import java.util.List;

import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.Service;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.obrinix.metadb.dbutils.AuditDBUtils;
import org.obrinix.registry.utils.IServiceRegistry;
import org.obrinix.ui.ObrinixUIActivator;
import org.obrinix.utils.ObrinixLogger;

public class RegistryHelper {

	public static IServiceRegistry getServiceRegistry() {
		return ObrinixUIActivator.getDefault().getServiceRegistry();
	}

	/**
	 * Builds one entry per classification scheme from the value of its name, in the order the
	 * registry returns them.
	 */
	public static List<String> getTaxonomies() {
		List<String> l = new ArrayList<String>();
		IServiceRegistry sevRegistry = null;
		try {
			sevRegistry = getServiceRegistry();
			sevRegistry.initRegistry();
			List<ClassificationScheme> lTaxs = getServiceRegistry()
					.getAllClassificationScheme();
			for (ClassificationScheme tax : lTaxs) {
				l.add(tax.getName().getValue());
			}
		} catch (Exception e) {
			ObrinixLogger.error("org.obrinix.ui",
					"Error getting the list of taxonomies", e);
		} finally {
			sevRegistry.finalizeRegistry();
		}
		return l;
	}

	/**
	 * Returns the registry's list as it is on success; on failure the empty list created here is
	 * returned.
	 */
	public static List<String> getTaxonomyValues(String taxonomyName) {
		List<String> l = new ArrayList<String>();
		IServiceRegistry sevRegistry = null;
		try {
			sevRegistry = getServiceRegistry();
			sevRegistry.initRegistry();
			l = sevRegistry.getClassificationSchemeValues(taxonomyName);
		} catch (Exception e) {
			ObrinixLogger.error("org.obrinix.ui",
					"Error getting the list of taxonomies", e);
		} finally {
			sevRegistry.finalizeRegistry();
		}
		return l;
	}

	public static List<String> getOrganizations() {
		List<String> l = new ArrayList<String>();
		IServiceRegistry sevRegistry = null;
		try {
			sevRegistry = getServiceRegistry();
			sevRegistry.initRegistry();
			List<Organization> lOrgs = sevRegistry.getAllOrganizations();
			for (Organization org : lOrgs) {
				l.add(org.getName().getValue());
			}
		} catch (Exception e) {
			ObrinixLogger.error("org.obrinix.ui",
					"Error getting the list of taxonomies", e);
		} finally {
			sevRegistry.finalizeRegistry();
		}
		return l;
	}

	/**
	 * Looks up the organization by the process's UDDI organization name, then the service by that
	 * organization and the process's UDDI name. It returns the registry's classifications for that
	 * service, or an empty list on failure.
	 */
	public static List<String> getClassificationForService(org.obrinix.metadb.model.Process process) {
		List<String> l = new ArrayList<String>();
		IServiceRegistry sevRegistry = null;
		try {
			sevRegistry = getServiceRegistry();
			sevRegistry.initRegistry();
			Organization org = sevRegistry.getOrganizationByName(process
					.getUddiOrg());
			Service service = sevRegistry.getServiceByOrganizationAndServiceName(org, process.getUddiName());
			return sevRegistry.getAllClassificationsForService(org, service);
		} catch (Exception e) {
			ObrinixLogger.error("org.obrinix.ui",
					"Error getting the list of taxonomies", e);
		} finally {
			sevRegistry.finalizeRegistry();
		}
		return l;
	}
	
	/**
	 * The organization and service are looked up before the process's UDDI fields are cleared,
	 * because those lookups read the fields.
	 */
	public static void removeServiceFromServiceRegistry(org.obrinix.metadb.model.Process process) {
		IServiceRegistry sevRegistry = null;
		Session aSession = null;
		Transaction tx = null;
		try {			
			aSession =  ObrinixUIActivator.getDefault()
					.getSessionFactory().openSession();
			tx = aSession.beginTransaction();
			sevRegistry = getServiceRegistry();
			sevRegistry.initRegistry();			
            Organization org = sevRegistry.getOrganizationByName(process.getUddiOrg());
            Service service = sevRegistry.getServiceByOrganizationAndServiceName(org, process.getUddiName());						
			process.setUddiName(null);
			process.setUddiOrg(null);
			sevRegistry.deleteService(org, service);
			// The process may come from another session: it is stored in this one so that the
			// commit writes the cleared fields.
			AuditDBUtils.genericStore(aSession, process);
			tx.commit();						
			
		} catch (Throwable t) {
			ObrinixLogger.error("org.obrinix.ui",
					"Error getting the list of taxonomies", t);
			  // Rollback covers only the Hibernate transaction; the registry deletion is outside
			  // it.
			  if (tx != null && tx.isActive())
                  tx.rollback();
			throw new RuntimeException(t);
		} finally {
			if (aSession != null && aSession.isOpen()) {
				aSession.close();
			}
			// Null check needed because getServiceRegistry runs after the session is opened and
			// may not have been reached.
			if (sevRegistry !=null) {
				sevRegistry.finalizeRegistry();
			}
		}
	}

}
