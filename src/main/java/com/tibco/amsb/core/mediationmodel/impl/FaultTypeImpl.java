/*
 * Keeps the QName that names one fault in a single field. Catches, throw-fault tasks and
 * send-fault tasks refer to a FaultType object rather than to a bare QName.
 */
package com.tibco.amsb.core.mediationmodel.impl;

import com.tibco.amsb.core.mediationmodel.FaultType;

import javax.xml.namespace.QName;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Plain implementation of {@link FaultType}.
 */
public class FaultTypeImpl extends MinimalEObjectImpl.Container implements FaultType {

	protected QName mFaultTypeName;

	public QName getFaultTypeName() {
		return mFaultTypeName;
	}

	public void setFaultTypeName(QName value) {
		mFaultTypeName = value;
	}
}
