/*
 * Stand-in for the host platform's extension API: an undeclared fault that asks the host to stop delivering the request again.
 */
package com.tibco.amf.platform.runtime.extension.exception;

import org.osoa.sca.ServiceRuntimeException;

public class StopRedeliverMessageException extends ServiceRuntimeException {

	private static final long serialVersionUID = 1L;

	public StopRedeliverMessageException(String message) {
		super(message);
	}
}
