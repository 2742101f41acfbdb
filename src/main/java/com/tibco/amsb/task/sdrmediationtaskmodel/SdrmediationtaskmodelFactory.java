package com.tibco.amsb.task.sdrmediationtaskmodel;

import com.tibco.amsb.task.sdrmediationtaskmodel.impl.SetDynamicReferenceMediationTaskImpl;

/**
 * Creates the objects of the set dynamic reference task model.
 */
public class SdrmediationtaskmodelFactory {

	/** The factory instance. */
	public static final SdrmediationtaskmodelFactory eINSTANCE = new SdrmediationtaskmodelFactory();

	protected SdrmediationtaskmodelFactory() {
	}

	public SetDynamicReferenceMediationTask createSetDynamicReferenceMediationTask() {
		return new SetDynamicReferenceMediationTaskImpl();
	}
}
