/*
 * Adds the fault type to send to the fields inherited from MediationTaskImpl, so the task also
 * carries a name and an input binding.
 */
package com.tibco.amsb.core.mediationmodel.impl;

import com.tibco.amsb.core.mediationextmodel.impl.MediationTaskImpl;
import com.tibco.amsb.core.mediationmodel.FaultType;
import com.tibco.amsb.core.mediationmodel.SendFault;

/**
 * Plain implementation of {@link SendFault}.
 */
public class SendFaultImpl extends MediationTaskImpl implements SendFault {

	protected FaultType mFaultType;

	public FaultType getFaultType() {
		return mFaultType;
	}

	public void setFaultType(FaultType value) {
		mFaultType = value;
	}
}
