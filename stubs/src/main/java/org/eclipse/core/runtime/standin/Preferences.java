/*
 * Stand-in for the Eclipse runtime's Preferences: a value is the Java system property of that
 * name, and the empty string when it is not set.
 *
 * Its package is not org.eclipse.core.runtime: that package comes signed in the real
 * org.eclipse.equinox.common jar, and the JVM refuses unsigned classes beside signed ones.
 */
package org.eclipse.core.runtime.standin;

public class Preferences {

	public String getString(String name) {
		return System.getProperty(name, "");
	}
}
