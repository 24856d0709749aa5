/*
 * Stand-in for the STP resource importer extension point's interface.
 */
package org.eclipse.stp.im.resources;

import java.util.List;

public interface IImResourceImporter {

	List<IImResource> importResources(String resourceType);
}
