/*
 * Holds the ordered catches of a fault flow in a list created with the object, and the optional
 * catch-all in a field.
 */
package com.tibco.amsb.core.mediationmodel.impl;

import com.tibco.amsb.core.mediationmodel.Catch;
import com.tibco.amsb.core.mediationmodel.CatchAll;
import com.tibco.amsb.core.mediationmodel.FaultFlow;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Plain implementation of {@link FaultFlow}.
 */
public class FaultFlowImpl extends MinimalEObjectImpl.Container implements FaultFlow {

	/**
	 * Final and returned as is by getCatch, so callers add catches to this list directly.
	 * BasicEList does not set the container of the objects added to it.
	 */
	protected final EList<Catch> mCatch = new BasicEList<Catch>();

	protected CatchAll mCatchAll;

	public EList<Catch> getCatch() {
		return mCatch;
	}

	public CatchAll getCatchAll() {
		return mCatchAll;
	}

	public void setCatchAll(CatchAll value) {
		mCatchAll = value;
	}
}
