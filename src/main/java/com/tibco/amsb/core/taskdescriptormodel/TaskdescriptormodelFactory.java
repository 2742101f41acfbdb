package com.tibco.amsb.core.taskdescriptormodel;

import com.tibco.amsb.core.taskdescriptormodel.impl.MediationTaskExtensionConfigurationImpl;

/**
 * Creates the objects of the task descriptor model.
 */
public class TaskdescriptormodelFactory {

	/** The factory instance. */
	public static final TaskdescriptormodelFactory eINSTANCE = new TaskdescriptormodelFactory();

	protected TaskdescriptormodelFactory() {
	}

	public MediationTaskExtensionConfiguration createMediationTaskExtensionConfiguration() {
		return new MediationTaskExtensionConfigurationImpl();
	}
}
