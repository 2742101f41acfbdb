/*
 * Stand-in for the host platform's extension API: the context of a request.
 */
package com.tibco.amf.platform.runtime.extension.context;

import com.tibco.amf.platform.runtime.extension.support.GenericReplyCallback;

/**
 * A request's invocation context: its endpoint references and the callback that receives the reply.
 */
public interface RequestContext extends InvocationContext {

	/**
	 * @return a new callback context for a reply to this request
	 */
	MutableCallbackContext createCallbackContext();

	/**
	 * @return the callback that receives the reply, fault or completion of this request
	 */
	GenericReplyCallback<?> getCallback();

	/**
	 * The endpoint references are held in DOM Element form; type names the form asked for.
	 */
	<E> EndpointReference<E> getEndpointReference(Class<?> type);

	<E> EndpointReference<E> getFaultEndpointReference(Class<?> type);

	<E> EndpointReference<E> getReplyEndpointReference(Class<?> type);
}
