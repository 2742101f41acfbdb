/*
 * Stand-in for the host platform's message format provider of the XiNode binding: the messages of
 * a port type's operations are taken as arrays of parts.
 */
package com.tibco.amx.gxml.databinding.message.format.providers;

import com.tibco.amf.platform.runtime.extension.databinding.MessageFormatProvider;

import org.eclipse.wst.wsdl.PortType;

public class JavaMessageFormatProvider implements MessageFormatProvider<Object[]> {

	public JavaMessageFormatProvider(PortType portType) {
	}
}
