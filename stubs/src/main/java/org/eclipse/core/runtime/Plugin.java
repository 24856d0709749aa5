/*
 * Stand-in for the Eclipse runtime's Plugin: its preferences are the host's preference store,
 * here the Java system properties.
 */
package org.eclipse.core.runtime;

public abstract class Plugin {

	private final Preferences preferences = new Preferences();

	public Preferences getPluginPreferences() {
		return preferences;
	}
}
