package com.tibco.amsb.core.mediationmodel.impl;

import com.tibco.amsb.core.mediationmodel.MediationPathContext;
import com.tibco.amsb.core.mediationmodel.TargetOperation;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Plain implementation of {@link TargetOperation}.
 */
public class TargetOperationImpl extends MinimalEObjectImpl.Container implements TargetOperation {

	protected String mOperationName;

	protected MediationPathContext mContextConfig;

	public String getOperationName() {
		return mOperationName;
	}

	public void setOperationName(String value) {
		mOperationName = value;
	}

	public MediationPathContext getContextConfig() {
		return mContextConfig;
	}

	public void setContextConfig(MediationPathContext value) {
		mContextConfig = value;
	}
}
