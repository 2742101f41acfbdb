package com.tibco.amsb.core.mediationmodel;

import org.eclipse.emf.ecore.EObject;

/**
 * The context configuration of a path.
 */
public interface MediationPathContext extends EObject {
}
