package com.tibco.amsb.core.querymodel;

import com.tibco.amsb.core.querymodel.impl.QueryImpl;

/**
 * Creates the objects of the query model.
 */
public class QuerymodelFactory {

	/** The factory instance. */
	public static final QuerymodelFactory eINSTANCE = new QuerymodelFactory();

	protected QuerymodelFactory() {
	}

	public Query createQuery() {
		return new QueryImpl();
	}
}
