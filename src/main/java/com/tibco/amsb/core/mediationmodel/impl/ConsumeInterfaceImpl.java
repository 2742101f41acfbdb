/*
 * Adds the target interface reference to the fields inherited from ConsumeImpl, so one object
 * carries both the operation name and the interface that declares it.
 */
package com.tibco.amsb.core.mediationmodel.impl;

import com.tibco.amsb.core.componentType.TargetInterface;
import com.tibco.amsb.core.mediationmodel.ConsumeInterface;

/**
 * Plain implementation of {@link ConsumeInterface}.
 */
public class ConsumeInterfaceImpl extends ConsumeImpl implements ConsumeInterface {

	protected TargetInterface mTargetInterface;

	public TargetInterface getTargetInterface() {
		return mTargetInterface;
	}

	public void setTargetInterface(TargetInterface value) {
		mTargetInterface = value;
	}
}
