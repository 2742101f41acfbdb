/*
 * Stand-in for the host platform's extension API: a request context that can be changed before
 * the request is sent.
 */
package com.tibco.amf.platform.runtime.extension.context;

import com.tibco.amf.platform.runtime.extension.support.GenericReplyCallback;

import java.net.URI;

public interface MutableRequestContext extends RequestContext, MutableInvocationContext {

	void setCallback(GenericReplyCallback<?> callback);

	void setEndpointReference(EndpointReference<?> endpointReference);

	/**
	 * Sets the target endpoint reference to one whose address is the given URI.
	 */
	void setEndpointReference(URI address);

	void setFaultEndpointReference(EndpointReference<?> endpointReference);

	void setReplyEndpointReference(EndpointReference<?> endpointReference);
}
