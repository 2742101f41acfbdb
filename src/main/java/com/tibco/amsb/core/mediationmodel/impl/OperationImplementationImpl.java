/*
 * Stores what one operation's flow needs: its name, the mediation interface it belongs to, the
 * required input target flow, the optional reply and fault flows, a context configuration and a
 * flow-context flag. All are plain fields, and every setter only assigns. A null from
 * getMediationReverseFlow or getFaultFlow therefore means that flow was never set, and the getters
 * build nothing on demand.
 */
package com.tibco.amsb.core.mediationmodel.impl;

import com.tibco.amsb.core.componentType.MediationInterface;
import com.tibco.amsb.core.mediationmodel.FaultFlow;
import com.tibco.amsb.core.mediationmodel.MediationPathContext;
import com.tibco.amsb.core.mediationmodel.MediationReverseFlow;
import com.tibco.amsb.core.mediationmodel.OperationImplementation;
import com.tibco.amsb.core.mediationmodel.TargetFlow;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Plain implementation of {@link OperationImplementation}.
 */
public class OperationImplementationImpl extends MinimalEObjectImpl.Container implements OperationImplementation {

	protected String mOperationName;

	protected MediationInterface mMediationInterface;

	protected TargetFlow mTargetFlow;

	protected MediationReverseFlow mMediationReverseFlow;

	protected FaultFlow mFaultFlow;

	/**
	 * There is no setter, so this stays null unless a subclass or same-package code assigns the
	 * protected field.
	 */
	protected MediationPathContext mMediationContextConfig;

	/**
	 * Starts false, the Java default, until setEnableMediationFlowContext is called.
	 */
	protected boolean mEnableMediationFlowContext;

	public String getOperationName() {
		return mOperationName;
	}

	public void setOperationName(String value) {
		mOperationName = value;
	}

	public MediationInterface getMediationInterface() {
		return mMediationInterface;
	}

	public void setMediationInterface(MediationInterface value) {
		mMediationInterface = value;
	}

	public TargetFlow getTargetFlow() {
		return mTargetFlow;
	}

	public void setTargetFlow(TargetFlow value) {
		mTargetFlow = value;
	}

	public MediationReverseFlow getMediationReverseFlow() {
		return mMediationReverseFlow;
	}

	public void setMediationReverseFlow(MediationReverseFlow value) {
		mMediationReverseFlow = value;
	}

	public FaultFlow getFaultFlow() {
		return mFaultFlow;
	}

	public void setFaultFlow(FaultFlow value) {
		mFaultFlow = value;
	}

	public MediationPathContext getMediationContextConfig() {
		return mMediationContextConfig;
	}

	public boolean isEnableMediationFlowContext() {
		return mEnableMediationFlowContext;
	}

	public void setEnableMediationFlowContext(boolean value) {
		mEnableMediationFlowContext = value;
	}
}
