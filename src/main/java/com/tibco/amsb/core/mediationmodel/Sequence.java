package com.tibco.amsb.core.mediationmodel;

import com.tibco.amsb.core.mediationextmodel.MediationTask;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The ordered tasks of a path.
 */
public interface Sequence extends EObject {

	EList<MediationTask> getTasks();
}
