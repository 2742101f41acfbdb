package com.tibco.amsb.core.mediationmodel;

import com.tibco.amsb.core.mediationextmodel.MediationTask;

import org.eclipse.emf.common.util.EList;

/**
 * A target that routes to one of its alternatives; also a task in the path.
 */
public interface Fork extends Target, MediationTask {

	EList<TargetFlow> getAlternatives();
}
