/*
 * Stand-in for the host platform's extension API: a service that a component offers the host.
 */
package com.tibco.amf.platform.runtime.extension.implementation;

import com.tibco.amf.platform.runtime.extension.databinding.MessageFormatProvider;

/**
 * The object that the host delivers requests to and the business interface it implements.
 */
public class ComponentServiceMetadata {

	private final Class<?> mBusinessInterface;
	private final Object mServiceImplementation;

	public <T> ComponentServiceMetadata(MessageFormatProvider<?> messageFormatProvider,
			Class<T> businessInterface, T serviceImplementation) {
		mBusinessInterface = businessInterface;
		mServiceImplementation = serviceImplementation;
	}

	public Class<?> getBusinessInterface() {
		return mBusinessInterface;
	}

	public Object getServiceImplementation() {
		return mServiceImplementation;
	}
}
