/*
 * JUnit 4 tests that run AuditDBUtils against one SessionFactory shared by the whole class. Each
 * test opens its own sessions, stores through the helpers, commits, and then reads back. The tests
 * check exact name lookup, deleting a namespace stored in another session, and navigating from a
 * process to its start step's properties. Rows are not removed between tests except the namespace,
 * so the count assertions assume the database holds no other rows of those entities.
 */
package org.obrinix.metadb.dbutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.obrinix.metadb.model.Attribute;
import org.obrinix.metadb.model.Catalog;
import org.obrinix.metadb.model.Process;
import org.obrinix.metadb.model.Property;
import org.obrinix.metadb.model.PropertyStep;
import org.obrinix.metadb.model.Step;
import org.obrinix.metadb.model.XmlNamespace;

public class AuditDBUtilsTest {

	private static SessionFactory sessionFactory;

	@BeforeClass
	public static void openDatabase() {
		// configure() with no argument reads hibernate.cfg.xml from the class path.
		sessionFactory = new Configuration().configure().buildSessionFactory();
	}

	@AfterClass
	public static void closeDatabase() {
		sessionFactory.close();
	}

	@Test
	public void namesAreLookedUpExactly() {
		try (Session session = sessionFactory.openSession()) {
			session.beginTransaction();
			Catalog catalog = new Catalog();
			catalog.setName("Patients");
			AuditDBUtils.storeCatalog(session, catalog);
			Attribute attribute = new Attribute();
			attribute.setName("Patient Id");
			AuditDBUtils.storeAttribute(session, attribute);
			// The lookups then run in the same session as the stores. Neither Catalog nor
			// Attribute overrides equals, so assertEquals passes only because the session returns
			// the very instances that were stored.
			session.getTransaction().commit();

			assertEquals(catalog, AuditDBUtils.getCatalogByName(session, "Patients"));
			assertEquals(attribute, AuditDBUtils.getAttributeByName(session, "Patient Id"));
			// A prefix of a stored name finds nothing. A name stored on an Attribute is not found
			// as a Rule, because getByName queries only the given entity.
			assertNull(AuditDBUtils.getCatalogByName(session, "Patient"));
			assertNull(AuditDBUtils.getRuleByName(session, "Patient Id"));
		}
	}

	@Test
	public void aStoredNamespaceCanBeDeleted() {
		XmlNamespace namespace = new XmlNamespace();
		namespace.setPrefix("hl7");
		namespace.setValue("urn:hl7-org:v3");
		try (Session session = sessionFactory.openSession()) {
			session.beginTransaction();
			AuditDBUtils.genericStore(session, namespace);
			session.getTransaction().commit();
		}
		try (Session session = sessionFactory.openSession()) {
			// get(0) assumes this is the only namespace in the database.
			assertEquals("urn:hl7-org:v3", AuditDBUtils.getXmlNamespaces(session).get(0).getValue());
		}
		try (Session session = sessionFactory.openSession()) {
			session.beginTransaction();
			// namespace is detached here, since it was stored in an earlier, closed session.
			// Hibernate deletes it by its id.
			AuditDBUtils.deleteXmlNamespace(session, namespace);
			session.getTransaction().commit();
			// Queried after the commit, so the row must actually be gone and not just scheduled
			// for deletion.
			assertTrue(AuditDBUtils.getXmlNamespaces(session).isEmpty());
		}
	}

	@Test
	public void aProcessIsReadBackWithItsStepsAndTheirProperties() {
		Process process = new Process();
		process.setName("Admissions");
		try (Session session = sessionFactory.openSession()) {
			session.beginTransaction();
			Property uri = new Property();
			uri.setCode("Uri");
			uri.setValue("http://localhost:8192/admissions");
			Step start = new Step();
			start.setIsStart(true);
			start.setProcess(process);
			PropertyStep propertyStep = new PropertyStep();
			propertyStep.setStep(start);
			propertyStep.setProperty(uri);
			// Each object is saved after the objects it refers to, all in one transaction that the
			// commit flushes.
			for (Object o : new Object[] { process, uri, start, propertyStep }) {
				AuditDBUtils.genericStore(session, o);
			}
			session.getTransaction().commit();
		}
		try (Session session = sessionFactory.openSession()) {
			// Read in a fresh session, so steps and propertySteps are loaded from their owning
			// sides. The in-memory sets of the stored objects were never filled.
			Process readBack = AuditDBUtils.getProcessById(session, process.getIdProcess());
			Step step = readBack.getSteps().iterator().next();
			assertTrue(step.isIsStart());
			assertEquals("http://localhost:8192/admissions",
					step.getPropertySteps().iterator().next().getProperty().getValue());
			// Exactly one process is expected, so this assumes no other test stores a process.
			assertEquals(1, AuditDBUtils.getAllProcesses(session).size());
		}
	}
}
