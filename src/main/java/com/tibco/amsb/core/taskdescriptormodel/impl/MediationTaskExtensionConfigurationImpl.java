/*
 * Pairs two class names, that of the task configuration objects and that of their runtime, as
 * plain strings stored and returned unchanged; neither is checked here to name a loadable class,
 * and both are null until set.
 */
package com.tibco.amsb.core.taskdescriptormodel.impl;

import com.tibco.amsb.core.taskdescriptormodel.MediationTaskExtensionConfiguration;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Plain implementation of {@link MediationTaskExtensionConfiguration}.
 */
public class MediationTaskExtensionConfigurationImpl extends MinimalEObjectImpl.Container implements MediationTaskExtensionConfiguration {

	protected String mMediationTaskClass;

	protected String mRuntimeClass;

	public String getMediationTaskClass() {
		return mMediationTaskClass;
	}

	public void setMediationTaskClass(String value) {
		mMediationTaskClass = value;
	}

	public String getRuntimeClass() {
		return mRuntimeClass;
	}

	public void setRuntimeClass(String value) {
		mRuntimeClass = value;
	}
}
