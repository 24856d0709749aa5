/*
 * Stand-in for the STP resource configurator extension point's interface.
 */
package org.eclipse.stp.im.resources;

import java.util.List;

public interface IImResourceConfigurator {

	String getConfiguration(List<IImResource> resourceList, String resourceType);
}
