/*
 * Keeps a flow name, a Sequence and a Target as three independent plain fields: each setter
 * overwrites its field without checks or change notifications, and each getter returns it as
 * stored, null until set.
 */
package com.tibco.amsb.core.mediationmodel.impl;

import com.tibco.amsb.core.mediationmodel.Sequence;
import com.tibco.amsb.core.mediationmodel.Target;
import com.tibco.amsb.core.mediationmodel.TargetFlow;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Plain implementation of {@link TargetFlow}.
 */
public class TargetFlowImpl extends MinimalEObjectImpl.Container implements TargetFlow {

	protected String mFlowName;

	protected Sequence mSequence;

	protected Target mTarget;

	public String getFlowName() {
		return mFlowName;
	}

	public void setFlowName(String value) {
		mFlowName = value;
	}

	public Sequence getSequence() {
		return mSequence;
	}

	public void setSequence(Sequence value) {
		mSequence = value;
	}

	public Target getTarget() {
		return mTarget;
	}

	public void setTarget(Target value) {
		mTarget = value;
	}
}
