/*
 * Stand-in for the host platform's SCA model: a context parameter of a simple type.
 */
package com.tibco.amf.sca.model.extensionpoints;

import javax.xml.namespace.QName;

public interface BasicContextParameter extends Wsdl11InterfaceContextParameter {

	/**
	 * @return the XML schema type of the value, such as {http://www.w3.org/2001/XMLSchema}string
	 */
	QName getType();
}
