/*
 * Stores the task sequence of one reply handler in a plain field. MediationReverseFlowImpl keeps
 * these handlers in its handle list.
 */
package com.tibco.amsb.core.mediationmodel.impl;

import com.tibco.amsb.core.mediationmodel.HandleReply;
import com.tibco.amsb.core.mediationmodel.Sequence;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Plain implementation of {@link HandleReply}.
 */
public class HandleReplyImpl extends MinimalEObjectImpl.Container implements HandleReply {

	protected Sequence mSequence;

	public Sequence getSequence() {
		return mSequence;
	}

	public void setSequence(Sequence value) {
		mSequence = value;
	}
}
