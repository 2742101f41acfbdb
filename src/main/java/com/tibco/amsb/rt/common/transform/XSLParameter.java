package com.tibco.amsb.rt.common.transform;

/**
 * A named stylesheet parameter whose value is a node of the caller's data binding, e.g.
 * MessageData or MediationFlowProperties.
 */
public class XSLParameter<I, U, N extends I, A extends I, S, T, X> {

	private final boolean mStringValue;

	private String mName;

	private N mNodeValue;

	/**
	 * @param stringValue
	 *            true passes the string value of the node instead of the node itself
	 */
	public XSLParameter(boolean stringValue) {
		mStringValue = stringValue;
	}

	public boolean isStringValue() {
		return mStringValue;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public N getNodeValue() {
		return mNodeValue;
	}

	public void setNodeValue(N nodeValue) {
		mNodeValue = nodeValue;
	}
}
