/*
 * Holds the mediation flow of a mediation component as a single MediationService field with a
 * plain getter and setter.
 */
package com.tibco.amsb.core.componentmodel.impl;

import com.tibco.amsb.core.componentmodel.MediationImplementation;
import com.tibco.amsb.core.mediationmodel.MediationService;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Plain implementation of {@link MediationImplementation}.
 */
public class MediationImplementationImpl extends MinimalEObjectImpl.Container implements MediationImplementation {

	/**
	 * Null until setMediationService is called; nothing here checks the value.
	 */
	protected MediationService mMediationService;

	public MediationService getMediationService() {
		return mMediationService;
	}

	public void setMediationService(MediationService value) {
		mMediationService = value;
	}
}
