/*
 * Stand-in for the host platform's extension API: the detail of a SOAP fault, in one form.
 */
package com.tibco.amf.platform.runtime.extension.exception;

/**
 * @param <T> the form of the detail, for example a DOM Element
 */
public class SOAPDetail<T> {

	final Class<T> mType;
	private final T mDetail;

	public SOAPDetail(Class<T> type, T detail) {
		mType = type;
		mDetail = detail;
	}

	public T getDetail() {
		return mDetail;
	}
}
