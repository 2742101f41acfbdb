package com.tibco.amsb.core.mediationmodel;

import com.tibco.amsb.core.componentType.TargetInterface;

/**
 * A Consume of an operation of a target interface (reference).
 */
public interface ConsumeInterface extends Consume {

	TargetInterface getTargetInterface();

	void setTargetInterface(TargetInterface value);
}
