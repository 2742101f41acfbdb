package com.tibco.amsb.core.mediationextmodel;

import com.tibco.amsb.core.mediationextmodel.impl.MediationTaskImpl;

/**
 * Creates the objects of the mediation extension model.
 */
public class MediationextmodelFactory {

	/** The factory instance. */
	public static final MediationextmodelFactory eINSTANCE = new MediationextmodelFactory();

	protected MediationextmodelFactory() {
	}

	public MediationTask createMediationTask() {
		return new MediationTaskImpl();
	}
}
