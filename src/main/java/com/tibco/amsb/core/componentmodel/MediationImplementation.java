package com.tibco.amsb.core.componentmodel;

import com.tibco.amsb.core.mediationmodel.MediationService;

import org.eclipse.emf.ecore.EObject;

/**
 * The implementation of a mediation component: its mediation flow.
 */
public interface MediationImplementation extends EObject {

	MediationService getMediationService();

	void setMediationService(MediationService value);
}
