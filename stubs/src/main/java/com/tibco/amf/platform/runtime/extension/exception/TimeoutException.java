/*
 * Stand-in for the host platform's extension API: an undeclared fault that reports that a call got no answer in time.
 */
package com.tibco.amf.platform.runtime.extension.exception;

import org.osoa.sca.ServiceRuntimeException;

public class TimeoutException extends ServiceRuntimeException {

	private static final long serialVersionUID = 1L;

	public TimeoutException(String message) {
		super(message);
	}
}
