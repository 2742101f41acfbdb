package com.tibco.amsb.core.taskdescriptormodel;

import org.eclipse.emf.ecore.EObject;

/**
 * Names a task configuration class and the runtime class that runs it.
 */
public interface MediationTaskExtensionConfiguration extends EObject {

	/** The class name of the task configuration objects. */
	String getMediationTaskClass();

	void setMediationTaskClass(String value);

	/** The class name of the task runtime (a Task with a no-argument constructor). */
	String getRuntimeClass();

	void setRuntimeClass(String value);
}
