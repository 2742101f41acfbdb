/*
 * Stand-in for the Eclipse WST WSDL model (org.eclipse.wst.wsdl), which no registry serves:
 * the root object of a loaded .wsdl Resource, read with wsdl4j.
 */
package org.eclipse.wst.wsdl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A WSDL definition: the first (and only) content of a .wsdl Resource.
 */
public interface Definition extends EObject {

	/**
	 * @return the types section, or null when the WSDL has none
	 */
	Types getTypes();

	/**
	 * @return the port types defined in this WSDL, in document order
	 */
	EList<PortType> getEPortTypes();
}
