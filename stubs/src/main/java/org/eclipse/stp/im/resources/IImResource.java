/*
 * Stand-in for the STP intermediate-model resource: an id with named properties.
 */
package org.eclipse.stp.im.resources;

public interface IImResource {

	String getId();

	String getProperty(String name);

	void setProperty(String name, String value);
}
