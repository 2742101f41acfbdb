/*
 * Stand-in for the host platform's extension API: the one-method interface through which the
 * host delivers requests to a service and a component calls a reference.
 */
package com.tibco.amf.platform.runtime.extension.support;

import com.tibco.amf.platform.runtime.extension.context.RequestContext;

import javax.xml.namespace.QName;

/**
 * @param <T> the form of a message (its parts)
 */
public interface GenericBusinessInterface<T> {

	/**
	 * Invokes the operation with the request. The answer comes later through the callback on the
	 * request context.
	 */
	void invoke(QName operationName, RequestContext requestContext, T request);
}
