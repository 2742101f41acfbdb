/*
 * Stand-in for the host platform's extension API: the code of a SOAP fault.
 */
package com.tibco.amf.platform.runtime.extension.exception;

import javax.xml.namespace.QName;

/**
 * A fault code value with an optional subcode.
 */
public class SOAPCode {

	private final QName mCode;
	private final SOAPCode mSubcode;

	public SOAPCode(QName code, SOAPCode subcode) {
		mCode = code;
		mSubcode = subcode;
	}

	public QName getCode() {
		return mCode;
	}
}
