/*
 * Stand-in for the Eclipse runtime's Preferences: a value is the Java system property of that
 * name, and the empty string when it is not set.
 */
package org.eclipse.core.runtime;

public class Preferences {

	public String getString(String name) {
		return System.getProperty(name, "");
	}
}
