/*
 * Stand-in for the host platform's SCA model: an interface given by a WSDL 1.1 port type.
 */
package com.tibco.amf.sca.model.extensionpoints;

import java.util.List;

import org.eclipse.wst.wsdl.PortType;

public interface Wsdl11Interface extends Interface {

	PortType getPortType();

	/**
	 * @return the context parameters declared on the interface
	 */
	List<Wsdl11InterfaceContextParameter> getContextParameters();
}
