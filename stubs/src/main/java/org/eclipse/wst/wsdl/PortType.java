/*
 * Stand-in for the Eclipse WST WSDL model (org.eclipse.wst.wsdl), which no registry serves:
 * a port type that is both an EMF object (contained in the Definition of a loaded .wsdl
 * Resource) and a wsdl4j javax.wsdl.PortType.
 */
package org.eclipse.wst.wsdl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A WSDL port type. eResource() is the resource of the .wsdl file it was read from.
 */
public interface PortType extends javax.wsdl.PortType, EObject {

	/**
	 * @return the operations of this port type, as {@link Operation} objects
	 */
	EList<Operation> getEOperations();
}
