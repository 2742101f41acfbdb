package com.tibco.amsb.core.mediationmodel;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The reply flow of an operation.
 */
public interface MediationReverseFlow extends EObject {

	EList<HandleReply> getHandle();
}
