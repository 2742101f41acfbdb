/*
 * Stand-in for the Eclipse WST WSDL model (org.eclipse.wst.wsdl), which no registry serves:
 * an operation that is both an EMF object (contained in its PortType) and a wsdl4j
 * javax.wsdl.Operation.
 */
package org.eclipse.wst.wsdl;

import org.eclipse.emf.ecore.EObject;

/**
 * A WSDL operation of a {@link PortType}.
 */
public interface Operation extends javax.wsdl.Operation, EObject {
}
