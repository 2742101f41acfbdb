/*
 * Stand-in for the host platform's extension API: the context of a reply.
 */
package com.tibco.amf.platform.runtime.extension.context;

import javax.xml.namespace.QName;

/**
 * A reply's invocation context: the operation, the request it answers and, for a fault, the fault
 * name and reason.
 */
public interface CallbackContext extends InvocationContext {

	QName getOperationName();

	RequestContext getRequestContext();

	boolean isFault();

	QName getFaultName();

	String getFaultReason();
}
