/*
 * Stand-in for the host platform's extension API: the callback context that goes with a reply.
 */
package com.tibco.amf.platform.runtime.extension.context;

import javax.xml.namespace.QName;

/**
 * A reply's context: the request it answers (whose ids it shares), the operation, its own
 * parameters and, once setFault is called, the fault name and reason.
 */
public class CallbackContextImpl extends InvocationContextImpl implements MutableCallbackContext {

	private final RequestContext mRequestContext;
	private final QName mOperationName;
	private boolean mFault;
	private QName mFaultName;
	private String mFaultReason;

	public CallbackContextImpl(RequestContext requestContext, QName operationName) {
		mRequestContext = requestContext;
		mOperationName = operationName;
	}

	@Override
	public String getContextID() {
		return mRequestContext.getContextID();
	}

	@Override
	public String getCorrelationID() {
		return mRequestContext.getCorrelationID();
	}

	@Override
	public String getParentContextID() {
		return mRequestContext.getParentContextID();
	}

	@Override
	public QName getOperationName() {
		return mOperationName;
	}

	@Override
	public RequestContext getRequestContext() {
		return mRequestContext;
	}

	@Override
	public boolean isFault() {
		return mFault;
	}

	@Override
	public QName getFaultName() {
		return mFaultName;
	}

	@Override
	public String getFaultReason() {
		return mFaultReason;
	}

	@Override
	public void setFault(QName faultName, String faultReason) {
		mFault = true;
		mFaultName = faultName;
		mFaultReason = faultReason;
	}
}
