/*
 * Keeps the operation name and the optional reverse and fault flows of a call target in plain
 * fields. ConsumeInterfaceImpl extends it. Unlike End or Fork, it is not a MediationTask, so it
 * has no task name, contribute flag or input binding.
 */
package com.tibco.amsb.core.mediationmodel.impl;

import com.tibco.amsb.core.mediationmodel.Consume;
import com.tibco.amsb.core.mediationmodel.FaultFlow;
import com.tibco.amsb.core.mediationmodel.ReverseFlow;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Plain implementation of {@link Consume}.
 */
public class ConsumeImpl extends MinimalEObjectImpl.Container implements Consume {

	protected String mOperationName;

	protected ReverseFlow mReverseFlow;

	protected FaultFlow mFaultFlow;

	public String getOperationName() {
		return mOperationName;
	}

	public void setOperationName(String value) {
		mOperationName = value;
	}

	public ReverseFlow getReverseFlow() {
		return mReverseFlow;
	}

	public void setReverseFlow(ReverseFlow value) {
		mReverseFlow = value;
	}

	public FaultFlow getFaultFlow() {
		return mFaultFlow;
	}

	public void setFaultFlow(FaultFlow value) {
		mFaultFlow = value;
	}
}
