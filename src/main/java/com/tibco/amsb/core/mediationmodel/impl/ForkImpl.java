/*
 * Adds a list of alternative target flows to the task fields of MediationTaskImpl.
 */
package com.tibco.amsb.core.mediationmodel.impl;

import com.tibco.amsb.core.mediationextmodel.impl.MediationTaskImpl;
import com.tibco.amsb.core.mediationmodel.Fork;
import com.tibco.amsb.core.mediationmodel.TargetFlow;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/**
 * Plain implementation of {@link Fork}.
 */
public class ForkImpl extends MediationTaskImpl implements Fork {

	/**
	 * Final and handed out by getAlternatives, so alternatives are added through the returned
	 * list; a new fork has none.
	 */
	protected final EList<TargetFlow> mAlternatives = new BasicEList<TargetFlow>();

	public EList<TargetFlow> getAlternatives() {
		return mAlternatives;
	}
}
