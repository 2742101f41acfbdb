package com.tibco.mediation.task.rt.context;

import com.tibco.amsb.core.mediationextmodel.MediationTask;

import org.gxml.sa.GxProcessingContext;

/**
 * What a task knows of itself and of where it runs.
 */
public interface TaskContext<I, U, N extends I, A extends I, S, T, X> {

	String getTaskName();

	/**
	 * @return the task's configuration in the flow
	 */
	MediationTask getTaskConfiguration();

	PathContext getPathContext();

	/**
	 * @return the value of a flow property, or null when it has none
	 */
	Object getProperty(String name);

	/**
	 * @return the XML processing context for nodes of the given binding type
	 */
	GxProcessingContext<I, U, N, A, S, T, X> getXMLProcessingContext(DataBindingType dataBindingType);
}
