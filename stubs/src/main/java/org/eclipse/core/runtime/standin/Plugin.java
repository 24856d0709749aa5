/*
 * Stand-in for the Eclipse runtime's Plugin: its preferences are the host's preference store,
 * here the Java system properties.
 *
 * Its package is not org.eclipse.core.runtime: that package comes signed in the real
 * org.eclipse.equinox.common jar, and the JVM refuses unsigned classes beside signed ones.
 */
package org.eclipse.core.runtime.standin;

public abstract class Plugin {

	private final Preferences preferences = new Preferences();

	public Preferences getPluginPreferences() {
		return preferences;
	}
}
