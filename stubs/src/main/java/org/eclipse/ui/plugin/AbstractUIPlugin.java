/*
 * Stand-in for the workbench's AbstractUIPlugin: a plug-in's images are read from its resources
 * on the class path instead of from its OSGi bundle.
 */
package org.eclipse.ui.plugin;

import java.net.URL;

import org.eclipse.core.runtime.standin.Plugin;
import org.eclipse.jface.resource.ImageDescriptor;

public abstract class AbstractUIPlugin extends Plugin {

	public static ImageDescriptor imageDescriptorFromPlugin(String pluginId, String imageFilePath) {
		URL url = AbstractUIPlugin.class.getClassLoader().getResource(imageFilePath.replace('\\', '/'));
		return url == null ? null : ImageDescriptor.createFromURL(url);
	}
}
