/*
 * Holds the two settings of an invoke operation task, the target interface and the operation name,
 * in plain fields that the getters return and the setters assign without any check; both stay null
 * until set.
 */
package com.tibco.amsb.task.invokeopmediationtaskmodel.impl;

import com.tibco.amsb.core.componentType.TargetInterface;
import com.tibco.amsb.core.mediationextmodel.impl.MediationTaskImpl;
import com.tibco.amsb.task.invokeopmediationtaskmodel.InvokeOperationMediationTask;

/**
 * Plain implementation of {@link InvokeOperationMediationTask}.
 */
public class InvokeOperationMediationTaskImpl extends MediationTaskImpl implements InvokeOperationMediationTask {

	protected TargetInterface mTargetInterface;

	protected String mOperationName;

	public TargetInterface getTargetInterface() {
		return mTargetInterface;
	}

	public void setTargetInterface(TargetInterface value) {
		mTargetInterface = value;
	}

	public String getOperationName() {
		return mOperationName;
	}

	public void setOperationName(String value) {
		mOperationName = value;
	}
}
