/*
 * Runs IMetaDBCommand callbacks on a fresh Hibernate session from the UI activator's session
 * factory, either inside a transaction or without one. The session it opened is closed before the
 * call returns. Failures while opening, running or committing are rethrown wrapped in a
 * RuntimeException. The namespace lookup builds on the non-transactional path.
 */
package org.obrinix.ui.helpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.obrinix.metadb.dbutils.AuditDBUtils;
import org.obrinix.metadb.model.XmlNamespace;
import org.obrinix.ui.ObrinixUIActivator;
import org.obrinix.utils.ObrinixLogger;

public class MetaDBHelper {

	/**
	 * Commits only after execute returns; on any failure an active transaction is rolled back
	 * before the wrapped exception propagates.
	 */
	public static Object doExecuteTx(IMetaDBCommand metaDBCommand) {

        SessionFactory aSessionFactory = ObrinixUIActivator.getDefault().getSessionFactory();
        Session aSession = null;
        Transaction tx = null;
        Object result = null;
        try {
            aSession = aSessionFactory.openSession();
            tx = aSession.beginTransaction();
            result = metaDBCommand.execute(aSession);
            tx.commit();
            return result;
        } catch (Throwable t) {
            if (tx != null && tx.isActive())
                tx.rollback();
            throw new RuntimeException(t);
        } finally {
            // Runs after the return or the throw, so the session does not outlive the call.
            if (aSession != null && aSession.isOpen()) {
                aSession.close();
            }
            tx = null;
            aSession = null;
        }
    }
	
	/**
	 * Same session handling as doExecuteTx but with no transaction begun, for commands such as the
	 * namespace lookup.
	 */
	public static Object doExecuteNoTx(IMetaDBCommand metaDBCommand) {

        SessionFactory aSessionFactory = ObrinixUIActivator.getDefault().getSessionFactory();
        Session aSession = null;
        Object result = null;
        try {
            aSession = aSessionFactory.openSession();
            result = metaDBCommand.execute(aSession);
            return result;
        } catch (Throwable t) {
            throw new RuntimeException(t);
        } finally {
            if (aSession != null && aSession.isOpen()) {
                aSession.close();
            }
            aSession = null;
        }
    }
	
	/**
	 * Maps each namespace prefix to its value, and a duplicate prefix keeps the last value read.
	 * On any failure it logs and returns the entries added so far, possibly none.
	 */
	public static Map<String,String> getNameSpaceMap() {
		Map<String,String> nameSpaceMap = new HashMap<String,String>();
		try {
			List<XmlNamespace> namespaces = (List<XmlNamespace> ) MetaDBHelper.doExecuteNoTx(new IMetaDBCommand() {									
				public Object execute(Session aSession) throws Throwable {
					return AuditDBUtils.getXmlNamespaces(aSession);
				}
			});
			
			for (XmlNamespace aXmlNamespace : namespaces) {
				nameSpaceMap.put(aXmlNamespace.getPrefix(), aXmlNamespace.getValue());
			}
			return nameSpaceMap;
		} catch (Throwable t) {
			ObrinixLogger.error("org.obrinix.ui", t.getMessage(), t);
		}
		
		return nameSpaceMap;
	}
}
