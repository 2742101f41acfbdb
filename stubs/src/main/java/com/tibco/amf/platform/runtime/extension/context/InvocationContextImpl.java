/*
 * Stand-in for the host platform's extension API: the parameters and security subject that the
 * host's request and callback contexts hold.
 */
package com.tibco.amf.platform.runtime.extension.context;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;

/**
 * Base of RequestContextImpl and CallbackContextImpl: named parameters and the security subject.
 */
public abstract class InvocationContextImpl implements MutableInvocationContext {

	private final Map<String, Object> mParameters = new HashMap<String, Object>();

	private Subject mSecuritySubject;

	@Override
	public <T> T getParameter(String name, Class<T> type) {
		Object value = mParameters.get(name);
		return type.isInstance(value) ? type.cast(value) : null;
	}

	@Override
	public <T> void setParameter(String name, Class<? extends T> type, T value) {
		mParameters.put(name, value);
	}

	@Override
	public Subject getSecuritySubject() {
		return mSecuritySubject;
	}
}
