package com.tibco.amsb.core.mediationmodel;

import org.eclipse.emf.ecore.EObject;

/**
 * The output path of a Consume.
 */
public interface ReverseFlow extends EObject {

	Sequence getSequence();

	void setSequence(Sequence value);

	Target getTarget();

	void setTarget(Target value);
}
