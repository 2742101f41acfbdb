/*
 * Stand-in for the host platform's extension API: the request context that the host makes for
 * each request it delivers or sends.
 */
package com.tibco.amf.platform.runtime.extension.context;

import com.tibco.amf.platform.runtime.extension.support.AttributedURIImpl;
import com.tibco.amf.platform.runtime.extension.support.ElementEndpointReference;
import com.tibco.amf.platform.runtime.extension.support.GenericReplyCallback;

import java.net.URI;
import java.util.UUID;

/**
 * A request context with its ids, parameters, endpoint references and reply callback.
 */
public class RequestContextImpl extends InvocationContextImpl implements MutableRequestContext {

	private final String mContextID;
	private final String mCorrelationID;
	private final String mParentContextID;

	private GenericReplyCallback<?> mCallback;
	private EndpointReference<?> mEndpointReference;
	private EndpointReference<?> mFaultEndpointReference;
	private EndpointReference<?> mReplyEndpointReference;

	/**
	 * A new request: a fresh context id, which is also its correlation id, and no parent.
	 */
	public RequestContextImpl() {
		this(UUID.randomUUID().toString(), null, null);
	}

	/**
	 * A request made while handling parent: a fresh context id, the parent's correlation id and the
	 * parent's context id as parent id.
	 */
	public RequestContextImpl(RequestContext parent) {
		this(UUID.randomUUID().toString(), parent.getCorrelationID(), parent.getContextID());
	}

	/**
	 * A null correlation id is replaced by the context id.
	 */
	public RequestContextImpl(String contextID, String correlationID, String parentContextID) {
		mContextID = contextID;
		mCorrelationID = correlationID != null ? correlationID : contextID;
		mParentContextID = parentContextID;
	}

	@Override
	public String getContextID() {
		return mContextID;
	}

	@Override
	public String getCorrelationID() {
		return mCorrelationID;
	}

	@Override
	public String getParentContextID() {
		return mParentContextID;
	}

	/**
	 * The callback context has no operation name; the host sets one with CallbackContextImpl's
	 * constructor when it answers a call of a known operation.
	 */
	@Override
	public MutableCallbackContext createCallbackContext() {
		return new CallbackContextImpl(this, null);
	}

	@Override
	public GenericReplyCallback<?> getCallback() {
		return mCallback;
	}

	@Override
	public void setCallback(GenericReplyCallback<?> callback) {
		mCallback = callback;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <E> EndpointReference<E> getEndpointReference(Class<?> type) {
		return (EndpointReference<E>) mEndpointReference;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <E> EndpointReference<E> getFaultEndpointReference(Class<?> type) {
		return (EndpointReference<E>) mFaultEndpointReference;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <E> EndpointReference<E> getReplyEndpointReference(Class<?> type) {
		return (EndpointReference<E>) mReplyEndpointReference;
	}

	@Override
	public void setEndpointReference(EndpointReference<?> endpointReference) {
		mEndpointReference = endpointReference;
	}

	@Override
	public void setEndpointReference(URI address) {
		ElementEndpointReference epr = new ElementEndpointReference();
		epr.setAddress(new AttributedURIImpl(address, null));
		mEndpointReference = epr;
	}

	@Override
	public void setFaultEndpointReference(EndpointReference<?> endpointReference) {
		mFaultEndpointReference = endpointReference;
	}

	@Override
	public void setReplyEndpointReference(EndpointReference<?> endpointReference) {
		mReplyEndpointReference = endpointReference;
	}
}
