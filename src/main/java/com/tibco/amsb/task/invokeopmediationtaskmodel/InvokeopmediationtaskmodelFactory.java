package com.tibco.amsb.task.invokeopmediationtaskmodel;

import com.tibco.amsb.task.invokeopmediationtaskmodel.impl.InvokeOperationMediationTaskImpl;

/**
 * Creates the objects of the invoke operation task model.
 */
public class InvokeopmediationtaskmodelFactory {

	/** The factory instance. */
	public static final InvokeopmediationtaskmodelFactory eINSTANCE = new InvokeopmediationtaskmodelFactory();

	protected InvokeopmediationtaskmodelFactory() {
	}

	public InvokeOperationMediationTask createInvokeOperationMediationTask() {
		return new InvokeOperationMediationTaskImpl();
	}
}
