package com.tibco.amsb.core.componentType;

import org.eclipse.emf.ecore.EObject;

/**
 * The component type's form of an interface given by a WSDL 1.1 port type.
 */
public interface Wsdl11Interface extends com.tibco.amf.sca.model.extensionpoints.Wsdl11Interface, EObject {

	void setPortType(org.eclipse.wst.wsdl.PortType value);
}
