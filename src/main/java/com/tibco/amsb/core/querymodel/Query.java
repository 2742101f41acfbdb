package com.tibco.amsb.core.querymodel;

import org.eclipse.emf.ecore.EObject;

/**
 * A query held by a configuration, e.g. the stylesheet that computes a task input.
 */
public interface Query extends EObject {

	/** The text of the query (a stylesheet). */
	String getValue();

	void setValue(String value);
}
