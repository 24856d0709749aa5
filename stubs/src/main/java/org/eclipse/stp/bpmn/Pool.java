/*
 * Stand-in for the STP BPMN modeler's pool: one process of the diagram, with its artifacts.
 */
package org.eclipse.stp.bpmn;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.impl.EModelElementImpl;

public class Pool extends EModelElementImpl {

	private final String id;
	private final String name;
	private final List<Artifact> artifacts = new ArrayList<Artifact>();

	public Pool(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<Artifact> getArtifacts() {
		return artifacts;
	}
}
