/*
 * Stand-in for the STP BPMN modeler's artifact: an EMF model element that carries annotations.
 */
package org.eclipse.stp.bpmn;

import org.eclipse.emf.ecore.impl.EModelElementImpl;

public class Artifact extends EModelElementImpl {
}
