package com.tibco.amsb.core.mediationmodel;

import org.eclipse.emf.ecore.EObject;

/**
 * The end of a target flow: a Consume, Fork, ThrowFault, GenerateReply or End.
 */
public interface Target extends EObject {
}
