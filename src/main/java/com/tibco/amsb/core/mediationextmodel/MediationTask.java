package com.tibco.amsb.core.mediationextmodel;

import com.tibco.amsb.core.querymodel.Query;

import org.eclipse.emf.ecore.EObject;

/**
 * The configuration of a task in a mediation path. Task models extend it; the engine finds the
 * runtime of a task by the class name of its configuration object.
 */
public interface MediationTask extends EObject {

	String getName();

	void setName(String value);

	/** Whether the task output is added under the task name instead of replacing the message. */
	boolean isContributeData();

	void setContributeData(boolean value);

	/** The stylesheet that computes the task input, or null. */
	Query getInputDataBinding();

	void setInputDataBinding(Query value);
}
