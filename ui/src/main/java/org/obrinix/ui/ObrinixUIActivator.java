package org.obrinix.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.obrinix.registry.utils.IServiceRegistry;
import org.obrinix.registry.utils.JAXRServiceRegistry;

/**
 * The activator of the plug-in org.obrinix.ui: the host creates it once. It holds the MetaDB's
 * session factory and the service registry that the dialogs and the wizard use.
 */
public class ObrinixUIActivator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "org.obrinix.ui";

	/** The transformation types of the HL7 combo providers. */
	public static final String HL72XML = "HL72XML";
	public static final String XML2HL7 = "XML2HL7";

	private static ObrinixUIActivator plugin;

	private SessionFactory sessionFactory = null;

	private final IServiceRegistry serviceRegistry = new JAXRServiceRegistry();

	public ObrinixUIActivator() {
		plugin = this;
	}

	public static ObrinixUIActivator getDefault() {
		return plugin;
	}

	/** Built on first use from the base layer's Hibernate configuration. */
	public synchronized SessionFactory getSessionFactory() {
		if (sessionFactory == null) {
			sessionFactory = new Configuration().configure().buildSessionFactory();
		}
		return sessionFactory;
	}

	public IServiceRegistry getServiceRegistry() {
		return serviceRegistry;
	}

	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
