/*
 * Stand-in for the host platform's extension API: an invocation context whose parameters can be set.
 */
package com.tibco.amf.platform.runtime.extension.context;

public interface MutableInvocationContext extends InvocationContext {

	/**
	 * Sets the parameter of that name, replacing an earlier value.
	 */
	<T> void setParameter(String name, Class<? extends T> type, T value);
}
