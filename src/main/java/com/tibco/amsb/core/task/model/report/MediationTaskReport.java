package com.tibco.amsb.core.task.model.report;

import org.eclipse.emf.ecore.EObject;

/**
 * What a task reports about its output.
 */
public interface MediationTaskReport extends EObject {

	/** 0 when the task has no output data; any other value when its output is message data. */
	int getOutputTypeMode();

	void setOutputTypeMode(int value);
}
