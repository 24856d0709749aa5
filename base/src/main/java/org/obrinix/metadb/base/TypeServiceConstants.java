/*
 * Holds three distinct long type codes, numbered one to three, as constants.
 */
package org.obrinix.metadb.base;

public class TypeServiceConstants {
	    public static final long JBI_BINDING_COMPONENT = 1;
	    public static final long JBI_SERVICE_ENGINE = 2;
	    public static final long GENERIC = 3;

}
