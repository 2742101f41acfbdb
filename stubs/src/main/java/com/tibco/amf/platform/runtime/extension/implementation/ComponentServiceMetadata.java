/*
 * Stand-in for the host platform's extension API: a service that a component offers the host.
 */
package com.tibco.amf.platform.runtime.extension.implementation;

import com.tibco.amf.platform.runtime.extension.databinding.MessageFormatProvider;

/**
 * The object that the host delivers requests to, the business interface it implements and the
 * message format provider of its messages (null when the host's default form is used).
 */
public class ComponentServiceMetadata {

	private final MessageFormatProvider<?> mMessageFormatProvider;
	private final Class<?> mBusinessInterface;
	private final Object mServiceImplementation;

	public <T> ComponentServiceMetadata(MessageFormatProvider<?> messageFormatProvider,
			Class<T> businessInterface, T serviceImplementation) {
		mMessageFormatProvider = messageFormatProvider;
		mBusinessInterface = businessInterface;
		mServiceImplementation = serviceImplementation;
	}

	public MessageFormatProvider<?> getMessageFormatProvider() {
		return mMessageFormatProvider;
	}

	public Class<?> getBusinessInterface() {
		return mBusinessInterface;
	}

	public Object getServiceImplementation() {
		return mServiceImplementation;
	}
}
