package org.obrinix.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs the errors of the Obrinix plug-ins, each under its plug-in's id.
 */
public class ObrinixLogger {

	public static void error(String pluginId, String message, Throwable t) {
		Logger.getLogger(pluginId).log(Level.SEVERE, message, t);
	}
}
