/*
 * Holds the task sequence of one reply handler.
 */
package com.tibco.amsb.core.mediationmodel;

import org.eclipse.emf.ecore.EObject;

/**
 * A reply path.
 */
public interface HandleReply extends EObject {

	Sequence getSequence();

	void setSequence(Sequence value);
}
