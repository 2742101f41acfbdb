package com.tibco.amsb.core.mediationmodel;

import com.tibco.amsb.core.querymodel.Query;

import org.eclipse.emf.ecore.EObject;

/**
 * The dynamic reference configuration of a target endpoint.
 */
public interface DynamicReferenceConfig extends EObject {

	/** The stylesheet of the endpoint reference pattern. */
	Query getEprPattern();

	void setEprPattern(Query value);
}
