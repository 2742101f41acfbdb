package com.tibco.amsb.core.componentmodel;

import com.tibco.amsb.core.componentmodel.impl.MediationImplementationImpl;

/**
 * Creates the objects of the component model.
 */
public class ComponentmodelFactory {

	/** The factory instance. */
	public static final ComponentmodelFactory eINSTANCE = new ComponentmodelFactory();

	protected ComponentmodelFactory() {
	}

	public MediationImplementation createMediationImplementation() {
		return new MediationImplementationImpl();
	}
}
