/*
 * Stand-in for the STP datasource resource: a resource whose properties are a JDBC connection's.
 */
package org.eclipse.stp.im.resources.datasources;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.stp.im.resources.IImResource;

public class DataSourceImResource implements IImResource {

	public static final String DATASOURCE_URL = "datasource.url";
	public static final String DATASOURCE_DRIVER = "datasource.driver";
	public static final String DATASOURCE_USER = "datasource.user";
	public static final String DATASOURCE_PASSWORD = "datasource.password";

	private final String id;
	private final Map<String, String> properties = new HashMap<String, String>();

	public DataSourceImResource(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, String value) {
		properties.put(name, value);
	}
}
