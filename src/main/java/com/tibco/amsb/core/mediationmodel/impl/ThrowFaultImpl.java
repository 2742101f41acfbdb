/*
 * Adds a fault type to what MediationTaskImpl provides; the field is stored exactly as set,
 * without checks, and is null until setFaultType is called.
 */
package com.tibco.amsb.core.mediationmodel.impl;

import com.tibco.amsb.core.mediationextmodel.impl.MediationTaskImpl;
import com.tibco.amsb.core.mediationmodel.FaultType;
import com.tibco.amsb.core.mediationmodel.ThrowFault;

/**
 * Plain implementation of {@link ThrowFault}.
 */
public class ThrowFaultImpl extends MediationTaskImpl implements ThrowFault {

	protected FaultType mFaultType;

	public FaultType getFaultType() {
		return mFaultType;
	}

	public void setFaultType(FaultType value) {
		mFaultType = value;
	}
}
