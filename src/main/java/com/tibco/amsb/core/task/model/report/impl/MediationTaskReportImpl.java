/*
 * Keeps a task report's output type mode in a plain int that starts at 0, the value the interface
 * reads as no output data, until it is set.
 */
package com.tibco.amsb.core.task.model.report.impl;

import com.tibco.amsb.core.task.model.report.MediationTaskReport;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Plain implementation of {@link MediationTaskReport}.
 */
public class MediationTaskReportImpl extends MinimalEObjectImpl.Container implements MediationTaskReport {

	protected int mOutputTypeMode;

	public int getOutputTypeMode() {
		return mOutputTypeMode;
	}

	public void setOutputTypeMode(int value) {
		mOutputTypeMode = value;
	}
}
