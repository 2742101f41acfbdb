/*
 * Keeps an operation's reply handlers in a list created with the object. getHandle returns that
 * list itself, so handlers are added to it directly, and it starts empty rather than null.
 */
package com.tibco.amsb.core.mediationmodel.impl;

import com.tibco.amsb.core.mediationmodel.HandleReply;
import com.tibco.amsb.core.mediationmodel.MediationReverseFlow;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Plain implementation of {@link MediationReverseFlow}.
 */
public class MediationReverseFlowImpl extends MinimalEObjectImpl.Container implements MediationReverseFlow {

	protected final EList<HandleReply> mHandle = new BasicEList<HandleReply>();

	public EList<HandleReply> getHandle() {
		return mHandle;
	}
}
