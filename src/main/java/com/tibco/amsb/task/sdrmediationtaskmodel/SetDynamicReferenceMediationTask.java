package com.tibco.amsb.task.sdrmediationtaskmodel;

import com.tibco.amsb.core.componentType.TargetInterface;
import com.tibco.amsb.core.mediationextmodel.MediationTask;

/**
 * A task that sets the dynamic reference of a target interface; its input data binding computes it.
 */
public interface SetDynamicReferenceMediationTask extends MediationTask {

	TargetInterface getTargetInterface();

	void setTargetInterface(TargetInterface value);

	/** SDRmodelHelper.INPUT_MODE_WSA_EPR or SDRmodelHelper.INPUT_MODE_VARIABLES. */
	String getInputMode();

	void setInputMode(String value);
}
