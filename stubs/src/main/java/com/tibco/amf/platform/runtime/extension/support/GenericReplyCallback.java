/*
 * Stand-in for the host platform's extension API: receives the answer to a request.
 */
package com.tibco.amf.platform.runtime.extension.support;

import com.tibco.amf.platform.runtime.extension.context.CallbackContext;

import org.osoa.sca.ServiceRuntimeException;

/**
 * @param <T> the form of a message (its parts)
 */
public interface GenericReplyCallback<T> {

	/**
	 * Receives a reply, or a declared fault when the callback context says so.
	 */
	void invoke(CallbackContext callbackContext, T reply);

	/**
	 * Receives an undeclared fault.
	 */
	void onException(ServiceRuntimeException exception);
}
