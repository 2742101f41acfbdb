/*
 * Holds the ordered tasks of a path in a list created with the object. getTasks returns that list
 * itself, so tasks are added and reordered through it, and the list order is the task order.
 */
package com.tibco.amsb.core.mediationmodel.impl;

import com.tibco.amsb.core.mediationextmodel.MediationTask;
import com.tibco.amsb.core.mediationmodel.Sequence;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Plain implementation of {@link Sequence}.
 */
public class SequenceImpl extends MinimalEObjectImpl.Container implements Sequence {

	protected final EList<MediationTask> mTasks = new BasicEList<MediationTask>();

	public EList<MediationTask> getTasks() {
		return mTasks;
	}
}
