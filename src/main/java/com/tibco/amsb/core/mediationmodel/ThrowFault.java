package com.tibco.amsb.core.mediationmodel;

import com.tibco.amsb.core.mediationextmodel.MediationTask;

/**
 * A target (and task) that raises a mediation fault.
 */
public interface ThrowFault extends Target, MediationTask {

	FaultType getFaultType();

	void setFaultType(FaultType value);
}
