/*
 * Callback that receives an open Hibernate session, returns any result and may throw anything.
 */
package org.obrinix.ui.helpers;

import org.hibernate.Session;

public interface IMetaDBCommand {
	public Object execute(Session aSession) throws Throwable;
	
}
