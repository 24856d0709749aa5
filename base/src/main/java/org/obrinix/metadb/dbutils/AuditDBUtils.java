/*
 * Static helpers that read, store and delete MetaDB entities with Hibernate, building no session
 * of their own and committing nothing. Lists are sorted by HQL, id lookups use Session.get, and
 * the three name lookups share one generic query. Every store goes through saveOrUpdate, so a new
 * object is inserted and a detached one updated when the caller's transaction flushes.
 */
package org.obrinix.metadb.dbutils;

import java.util.List;

import org.hibernate.Session;
import org.obrinix.metadb.model.Attribute;
import org.obrinix.metadb.model.Catalog;
import org.obrinix.metadb.model.Process;
import org.obrinix.metadb.model.Rule;
import org.obrinix.metadb.model.XmlNamespace;

/**
 * MetaDB access. Each method works in the session it is given; the caller owns the session and
 * its transaction. A lookup by name returns null when nothing has that name.
 */
public class AuditDBUtils {

	public static List<XmlNamespace> getXmlNamespaces(Session session) {
		return session.createQuery("from XmlNamespace order by prefix", XmlNamespace.class).list();
	}

	public static void deleteXmlNamespace(Session session, XmlNamespace namespace) {
		// The namespace may be detached. The test deletes one that was stored in an earlier
		// session.
		session.delete(namespace);
	}

	public static Process getProcessById(Session session, Long idProcess) {
		// Session.get returns null when no row has this id.
		return session.get(Process.class, idProcess);
	}

	public static List<Process> getAllProcesses(Session session) {
		return session.createQuery("from Process order by name", Process.class).list();
	}

	public static void genericStore(Session session, Object object) {
		session.saveOrUpdate(object);
	}

	/**
	 * clazz must be a mapped entity class, and the caller casts the result.
	 */
	public static Object getObjectById(Session session, Class<?> clazz, Long id) {
		return session.get(clazz, id);
	}

	public static Catalog getCatalogByName(Session session, String name) {
		return getByName(session, Catalog.class, name);
	}

	public static void storeCatalog(Session session, Catalog catalog) {
		session.saveOrUpdate(catalog);
	}

	public static Attribute getAttributeByName(Session session, String name) {
		return getByName(session, Attribute.class, name);
	}

	public static Rule getRuleByName(Session session, String name) {
		return getByName(session, Rule.class, name);
	}

	/**
	 * Returns the instance it was given, so the caller can read the generated id from it after the
	 * save.
	 */
	public static Attribute storeAttribute(Session session, Attribute attribute) {
		session.saveOrUpdate(attribute);
		return attribute;
	}

	public static void storeRule(Session session, Rule rule) {
		session.saveOrUpdate(rule);
	}

	/**
	 * The HQL entity name is the class's simple name, so this works only for entities mapped under
	 * that name. setMaxResults(1) stops uniqueResult from throwing when several rows share a name;
	 * the first row the database yields is returned.
	 */
	private static <T> T getByName(Session session, Class<T> clazz, String name) {
		return session.createQuery("from " + clazz.getSimpleName() + " where name = :name", clazz)
				.setParameter("name", name).setMaxResults(1).uniqueResult();
	}
}
