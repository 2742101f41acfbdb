/*
 * Stand-in for the host platform's extension API: how a component wants a reference bound.
 */
package com.tibco.amf.platform.runtime.extension.databinding;

/**
 * The business interface that the reference proxy must implement and the message format provider
 * of its messages (null when the host's default form is used).
 */
public class DataBindingMetadata {

	private final MessageFormatProvider<?> mMessageFormatProvider;
	private final Class<?> mBusinessInterface;

	public DataBindingMetadata(MessageFormatProvider<?> messageFormatProvider, Class<?> businessInterface) {
		mMessageFormatProvider = messageFormatProvider;
		mBusinessInterface = businessInterface;
	}

	public MessageFormatProvider<?> getMessageFormatProvider() {
		return mMessageFormatProvider;
	}

	public Class<?> getBusinessInterface() {
		return mBusinessInterface;
	}
}
