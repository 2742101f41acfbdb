/*
 * Stand-in for the host platform's extension API: what every invocation carries.
 */
package com.tibco.amf.platform.runtime.extension.context;

import javax.security.auth.Subject;

/**
 * The ids and named parameters of one invocation (a request or its reply).
 */
public interface InvocationContext {

	String getContextID();

	String getCorrelationID();

	String getParentContextID();

	/**
	 * @return the parameter of that name if it is an instance of type, otherwise null
	 */
	<T> T getParameter(String name, Class<T> type);

	/**
	 * @return the security subject of the caller, or null
	 */
	Subject getSecuritySubject();
}
