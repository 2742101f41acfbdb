/*
 * Stand-in for the host platform's extension API: a SOAP fault raised by or delivered to a
 * component.
 */
package com.tibco.amf.platform.runtime.extension.exception;

import java.net.URI;

import org.osoa.sca.ServiceRuntimeException;

/**
 * A fault with its code, reason texts, node, role and detail. Its message is the first reason.
 */
public class SOAPException extends ServiceRuntimeException {

	private static final long serialVersionUID = 1L;

	private final SOAPCode mCode;
	private final String[] mReason;
	private final URI mNode;
	private final URI mRole;
	private final SOAPDetail<?> mDetail;

	public SOAPException(SOAPCode code, String[] reason, URI node, URI role, SOAPDetail<?> detail) {
		super(reason != null && reason.length > 0 ? reason[0] : null);
		mCode = code;
		mReason = reason;
		mNode = node;
		mRole = role;
		mDetail = detail;
	}

	public SOAPCode getCode() {
		return mCode;
	}

	public String[] getReason() {
		return mReason;
	}

	public URI getNode() {
		return mNode;
	}

	public URI getRole() {
		return mRole;
	}

	/**
	 * @return the detail if it is held in the form type, otherwise null
	 */
	@SuppressWarnings("unchecked")
	public <T> SOAPDetail<T> getDetail(Class<T> type) {
		if (mDetail != null && mDetail.mType == type) {
			return (SOAPDetail<T>) mDetail;
		}
		return null;
	}
}
