/*
 * Stores the task sequence and closing target of a catch-all path in plain fields. The setters
 * only assign, so a fault flow holding this object through getCatchAll sees every change at once.
 */
package com.tibco.amsb.core.mediationmodel.impl;

import com.tibco.amsb.core.mediationmodel.CatchAll;
import com.tibco.amsb.core.mediationmodel.Sequence;
import com.tibco.amsb.core.mediationmodel.Target;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Plain implementation of {@link CatchAll}.
 */
public class CatchAllImpl extends MinimalEObjectImpl.Container implements CatchAll {

	protected Sequence mSequence;

	protected Target mTarget;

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
