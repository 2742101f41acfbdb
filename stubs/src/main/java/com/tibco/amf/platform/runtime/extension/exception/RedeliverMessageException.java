/*
 * Stand-in for the host platform's extension API: an undeclared fault that asks the host to deliver the request again.
 */
package com.tibco.amf.platform.runtime.extension.exception;

import org.osoa.sca.ServiceRuntimeException;

public class RedeliverMessageException extends ServiceRuntimeException {

	private static final long serialVersionUID = 1L;

	public RedeliverMessageException(String message) {
		super(message);
	}
}
