package com.tibco.amsb.core.mediationmodel;

import org.eclipse.emf.ecore.EObject;

/**
 * A path that handles every fault without a catch of its own.
 */
public interface CatchAll extends EObject {

	Sequence getSequence();

	void setSequence(Sequence value);

	Target getTarget();

	void setTarget(Target value);
}
