/*
 * Ties a target interface to its per-operation configurations and to an optional dynamic reference
 * configuration, whose query gives the endpoint reference pattern.
 */
package com.tibco.amsb.core.mediationmodel;

import com.tibco.amsb.core.componentType.TargetInterface;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The configuration of a target interface (reference) of the flow.
 */
public interface TargetEndpoint extends EObject {

	TargetInterface getAbstractTarget();

	void setAbstractTarget(TargetInterface value);

	EList<TargetOperation> getTargetOperationConfig();

	DynamicReferenceConfig getDynamicReferenceConfig();

	void setDynamicReferenceConfig(DynamicReferenceConfig value);
}
