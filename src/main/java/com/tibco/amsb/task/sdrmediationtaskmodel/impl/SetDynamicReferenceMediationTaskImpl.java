/*
 * Holds the two settings of a set dynamic reference task, the target interface and the input mode,
 * in plain fields read and assigned directly by the accessors; both stay null until set, and the
 * setter accepts any string, not only the two SDRmodelHelper values.
 */
package com.tibco.amsb.task.sdrmediationtaskmodel.impl;

import com.tibco.amsb.core.componentType.TargetInterface;
import com.tibco.amsb.core.mediationextmodel.impl.MediationTaskImpl;
import com.tibco.amsb.task.sdrmediationtaskmodel.SetDynamicReferenceMediationTask;

/**
 * Plain implementation of {@link SetDynamicReferenceMediationTask}.
 */
public class SetDynamicReferenceMediationTaskImpl extends MediationTaskImpl implements SetDynamicReferenceMediationTask {

	protected TargetInterface mTargetInterface;

	protected String mInputMode;

	public TargetInterface getTargetInterface() {
		return mTargetInterface;
	}

	public void setTargetInterface(TargetInterface value) {
		mTargetInterface = value;
	}

	public String getInputMode() {
		return mInputMode;
	}

	public void setInputMode(String value) {
		mInputMode = value;
	}
}
