/*
 * Holds a task's name, contribute flag and input binding in plain fields that the accessors read
 * and assign directly. EndImpl, ForkImpl, GenerateReplyImpl and SendFaultImpl extend it and share
 * these three fields.
 */
package com.tibco.amsb.core.mediationextmodel.impl;

import com.tibco.amsb.core.mediationextmodel.MediationTask;
import com.tibco.amsb.core.querymodel.Query;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Plain implementation of {@link MediationTask}.
 */
public class MediationTaskImpl extends MinimalEObjectImpl.Container implements MediationTask {

	protected String mName;

	/**
	 * Starts false, the Java default, so a new task replaces the message until
	 * setContributeData(true) is called.
	 */
	protected boolean mContributeData;

	protected Query mInputDataBinding;

	public String getName() {
		return mName;
	}

	public void setName(String value) {
		mName = value;
	}

	public boolean isContributeData() {
		return mContributeData;
	}

	public void setContributeData(boolean value) {
		mContributeData = value;
	}

	public Query getInputDataBinding() {
		return mInputDataBinding;
	}

	public void setInputDataBinding(Query value) {
		mInputDataBinding = value;
	}
}
