package com.tibco.amsb.core.mediationmodel;

import org.eclipse.emf.ecore.EObject;

/**
 * The configuration of an operation of a target endpoint.
 */
public interface TargetOperation extends EObject {

	String getOperationName();

	MediationPathContext getContextConfig();
}
