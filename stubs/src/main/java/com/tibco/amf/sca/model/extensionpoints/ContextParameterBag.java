/*
 * Stand-in for the host platform's SCA model: a context parameter that holds name/value pairs.
 */
package com.tibco.amf.sca.model.extensionpoints;

public interface ContextParameterBag extends Wsdl11InterfaceContextParameter {
}
