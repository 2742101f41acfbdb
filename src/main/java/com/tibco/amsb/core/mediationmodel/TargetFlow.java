package com.tibco.amsb.core.mediationmodel;

import org.eclipse.emf.ecore.EObject;

/**
 * A sequence of tasks that ends in a target; the input flow of an operation or an alternative of a fork.
 */
public interface TargetFlow extends EObject {

	String getFlowName();

	void setFlowName(String value);

	Sequence getSequence();

	void setSequence(Sequence value);

	Target getTarget();

	void setTarget(Target value);
}
