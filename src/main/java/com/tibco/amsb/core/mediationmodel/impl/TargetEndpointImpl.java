/*
 * Holds an endpoint's abstract target interface, its target operation configurations and a dynamic
 * reference configuration in plain fields. Setters assign directly, without checks or EMF change
 * notifications, and getters return the stored value, which is null until set.
 */
package com.tibco.amsb.core.mediationmodel.impl;

import com.tibco.amsb.core.componentType.TargetInterface;
import com.tibco.amsb.core.mediationmodel.DynamicReferenceConfig;
import com.tibco.amsb.core.mediationmodel.TargetEndpoint;
import com.tibco.amsb.core.mediationmodel.TargetOperation;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Plain implementation of {@link TargetEndpoint}.
 */
public class TargetEndpointImpl extends MinimalEObjectImpl.Container implements TargetEndpoint {

	protected TargetInterface mAbstractTarget;

	/**
	 * Final and created with the object, so the list is never replaced; callers add or remove
	 * operations through the list the getter returns.
	 */
	protected final EList<TargetOperation> mTargetOperationConfig = new BasicEList<TargetOperation>();

	protected DynamicReferenceConfig mDynamicReferenceConfig;

	public TargetInterface getAbstractTarget() {
		return mAbstractTarget;
	}

	public void setAbstractTarget(TargetInterface value) {
		mAbstractTarget = value;
	}

	public EList<TargetOperation> getTargetOperationConfig() {
		return mTargetOperationConfig;
	}

	public DynamicReferenceConfig getDynamicReferenceConfig() {
		return mDynamicReferenceConfig;
	}

	public void setDynamicReferenceConfig(DynamicReferenceConfig value) {
		mDynamicReferenceConfig = value;
	}
}
