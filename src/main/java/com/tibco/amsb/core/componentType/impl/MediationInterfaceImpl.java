/*
 * Stores a mediation service interface's name and interface in two fields with plain getters and
 * setters; nothing is checked, so both stay null until set.
 */
package com.tibco.amsb.core.componentType.impl;

import com.tibco.amf.sca.model.extensionpoints.Interface;
import com.tibco.amsb.core.componentType.MediationInterface;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Plain implementation of {@link MediationInterface}.
 */
public class MediationInterfaceImpl extends MinimalEObjectImpl.Container implements MediationInterface {

	protected String mName;

	/**
	 * MediationComponentImplementation.init casts this value to Wsdl11Interface.
	 */
	protected Interface mInterface;

	public String getName() {
		return mName;
	}

	public void setName(String value) {
		mName = value;
	}

	public Interface getInterface() {
		return mInterface;
	}

	public void setInterface(Interface value) {
		mInterface = value;
	}
}
