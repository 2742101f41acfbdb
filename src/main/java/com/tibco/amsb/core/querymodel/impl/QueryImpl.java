/*
 * Stores the query text in one field that getValue returns exactly as setValue stored it, null
 * until set.
 */
package com.tibco.amsb.core.querymodel.impl;

import com.tibco.amsb.core.querymodel.Query;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Plain implementation of {@link Query}.
 */
public class QueryImpl extends MinimalEObjectImpl.Container implements Query {

	protected String mValue;

	public String getValue() {
		return mValue;
	}

	public void setValue(String value) {
		mValue = value;
	}
}
