package com.tibco.amsb.core.mediationmodel;

import com.tibco.amsb.core.mediationextmodel.MediationTask;

/**
 * A task that sends a declared fault of the mediation operation to the caller.
 */
public interface SendFault extends MediationTask {

	FaultType getFaultType();

	void setFaultType(FaultType value);
}
