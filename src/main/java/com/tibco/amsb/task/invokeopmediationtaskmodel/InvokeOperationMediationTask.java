package com.tibco.amsb.task.invokeopmediationtaskmodel;

import com.tibco.amsb.core.componentType.TargetInterface;
import com.tibco.amsb.core.mediationextmodel.MediationTask;

/**
 * A task that invokes an operation of a target interface.
 */
public interface InvokeOperationMediationTask extends MediationTask {

	TargetInterface getTargetInterface();

	void setTargetInterface(TargetInterface value);

	String getOperationName();

	void setOperationName(String value);
}
