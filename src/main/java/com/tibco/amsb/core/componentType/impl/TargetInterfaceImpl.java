/*
 * Stores a target interface's name, interface and wired-by-implementation flag in plain fields,
 * with getters and setters that do no checks.
 */
package com.tibco.amsb.core.componentType.impl;

import com.tibco.amf.sca.model.extensionpoints.Interface;
import com.tibco.amsb.core.componentType.TargetInterface;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Plain implementation of {@link TargetInterface}.
 */
public class TargetInterfaceImpl extends MinimalEObjectImpl.Container implements TargetInterface {

	/**
	 * EprUtil derives the EPR node name from this value by appending "_EPR".
	 */
	protected String mName;

	protected Interface mInterface;

	/**
	 * Starts false, so a reference counts as dynamic only after setWiredByImpl(true).
	 */
	protected boolean mWiredByImpl;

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

	public boolean isWiredByImpl() {
		return mWiredByImpl;
	}

	public void setWiredByImpl(boolean value) {
		mWiredByImpl = value;
	}
}
