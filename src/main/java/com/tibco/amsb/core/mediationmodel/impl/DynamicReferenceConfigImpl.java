/*
 * Keeps the endpoint reference pattern query of a dynamic target endpoint in one field, which
 * stays null until setEprPattern is called.
 */
package com.tibco.amsb.core.mediationmodel.impl;

import com.tibco.amsb.core.mediationmodel.DynamicReferenceConfig;
import com.tibco.amsb.core.querymodel.Query;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Plain implementation of {@link DynamicReferenceConfig}.
 */
public class DynamicReferenceConfigImpl extends MinimalEObjectImpl.Container implements DynamicReferenceConfig {

	protected Query mEprPattern;

	public Query getEprPattern() {
		return mEprPattern;
	}

	public void setEprPattern(Query value) {
		mEprPattern = value;
	}
}
