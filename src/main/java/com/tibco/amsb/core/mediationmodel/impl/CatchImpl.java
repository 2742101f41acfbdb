/*
 * Stores the fault type a catch handles, its task sequence and its closing target in plain fields
 * that are read and set by direct assignment.
 */
package com.tibco.amsb.core.mediationmodel.impl;

import com.tibco.amsb.core.mediationmodel.Catch;
import com.tibco.amsb.core.mediationmodel.FaultType;
import com.tibco.amsb.core.mediationmodel.Sequence;
import com.tibco.amsb.core.mediationmodel.Target;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Plain implementation of {@link Catch}.
 */
public class CatchImpl extends MinimalEObjectImpl.Container implements Catch {

	/**
	 * Null until set. The QName inside this FaultType is what names the handled fault, so matching
	 * depends on that value and not on this object.
	 */
	protected FaultType mFaultType;

	protected Sequence mSequence;

	protected Target mTarget;

	public FaultType getFaultType() {
		return mFaultType;
	}

	public void setFaultType(FaultType value) {
		mFaultType = value;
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
