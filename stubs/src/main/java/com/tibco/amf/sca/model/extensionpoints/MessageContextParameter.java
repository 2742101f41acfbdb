/*
 * Stand-in for the host platform's SCA model: a context parameter whose value is a part of a WSDL
 * message.
 */
package com.tibco.amf.sca.model.extensionpoints;

import javax.wsdl.Message;

public interface MessageContextParameter extends Wsdl11InterfaceContextParameter {

	Message getMessage();

	String getPartName();
}
