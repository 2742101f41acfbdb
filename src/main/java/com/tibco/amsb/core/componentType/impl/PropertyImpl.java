/*
 * Keeps a flow property's name and its simple value as strings; the value can only be written
 * here, since no getter for it is declared.
 */
package com.tibco.amsb.core.componentType.impl;

import com.tibco.amsb.core.componentType.Property;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Plain implementation of {@link Property}.
 */
public class PropertyImpl extends MinimalEObjectImpl.Container implements Property {

	protected String mName;

	protected String mSimpleValue;

	public String getName() {
		return mName;
	}

	public void setName(String value) {
		mName = value;
	}

	public void setSimpleValue(String value) {
		mSimpleValue = value;
	}
}
