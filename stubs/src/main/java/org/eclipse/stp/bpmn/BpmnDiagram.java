/*
 * Stand-in for the STP BPMN modeler's diagram: a named EMF model element holding pools. Its
 * annotations are real EMF annotations.
 */
package org.eclipse.stp.bpmn;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.impl.EModelElementImpl;

public class BpmnDiagram extends EModelElementImpl {

	private final String name;
	private final List<Pool> pools = new ArrayList<Pool>();

	public BpmnDiagram(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<Pool> getPools() {
		return pools;
	}
}
