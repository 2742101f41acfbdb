package com.tibco.amsb.core.mediationmodel;

import org.eclipse.emf.ecore.EObject;

/**
 * A path that handles one fault type.
 */
public interface Catch extends EObject {

	FaultType getFaultType();

	void setFaultType(FaultType value);

	Sequence getSequence();

	void setSequence(Sequence value);

	Target getTarget();

	void setTarget(Target value);
}
