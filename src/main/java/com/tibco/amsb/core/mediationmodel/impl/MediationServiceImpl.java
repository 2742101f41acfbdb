/*
 * Holds a flow's name and target namespace in fields. Its interfaces, operation implementations,
 * target endpoints and properties sit in four lists built with the object. Each list getter
 * returns the list itself, so a loader fills the flow by adding to those lists. Every list starts
 * empty rather than null, so callers can iterate without a null check.
 */
package com.tibco.amsb.core.mediationmodel.impl;

import com.tibco.amsb.core.componentType.MediationInterface;
import com.tibco.amsb.core.componentType.Property;
import com.tibco.amsb.core.mediationmodel.MediationService;
import com.tibco.amsb.core.mediationmodel.OperationImplementation;
import com.tibco.amsb.core.mediationmodel.TargetEndpoint;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Plain implementation of {@link MediationService}.
 */
public class MediationServiceImpl extends MinimalEObjectImpl.Container implements MediationService {

	protected String mName;

	protected String mTargetNamespace;

	protected final EList<MediationInterface> mInterfaces = new BasicEList<MediationInterface>();

	/**
	 * Holds one entry per implemented operation. BasicEList accepts the same object twice and does
	 * not set the container of what is added.
	 */
	protected final EList<OperationImplementation> mOperationImplementations = new BasicEList<OperationImplementation>();

	protected final EList<TargetEndpoint> mTargetEndpoints = new BasicEList<TargetEndpoint>();

	protected final EList<Property> mProperties = new BasicEList<Property>();

	public String getName() {
		return mName;
	}

	public void setName(String value) {
		mName = value;
	}

	public String getTargetNamespace() {
		return mTargetNamespace;
	}

	public void setTargetNamespace(String value) {
		mTargetNamespace = value;
	}

	public EList<MediationInterface> getInterfaces() {
		return mInterfaces;
	}

	public EList<OperationImplementation> getOperationImplementations() {
		return mOperationImplementations;
	}

	public EList<TargetEndpoint> getTargetEndpoints() {
		return mTargetEndpoints;
	}

	public EList<Property> getProperties() {
		return mProperties;
	}
}
