package org.obrinix.utils;

import org.eclipse.core.runtime.standin.Plugin;

/**
 * The activator of the utils plug-in; the host creates it once, and its preferences hold the
 * settings shared by the Obrinix plug-ins (such as P_SMX_GET_RESOURCES).
 */
public class ObrinixUtilsActivator extends Plugin {

	public static final String PLUGIN_ID = "org.obrinix.utils";

	private static ObrinixUtilsActivator plugin;

	public ObrinixUtilsActivator() {
		plugin = this;
	}

	public static ObrinixUtilsActivator getDefault() {
		return plugin;
	}
}
