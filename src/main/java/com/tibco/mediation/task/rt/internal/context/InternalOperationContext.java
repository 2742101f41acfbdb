package com.tibco.mediation.task.rt.internal.context;

import com.tibco.mediation.task.rt.context.OperationContext;

/**
 * Internal API representing the OperationContext in a mediation exchange.
 */
public interface InternalOperationContext<I, U, N extends I, A extends I, S, T, X> extends
		OperationContext {

	/**
	 * Gives the Internal Flow Context object of the flow with which the
	 * current mediation task is associated
	 * 
	 * @return Internal Flow Context instance with which the current
	 * Task is associated
	 */
	public InternalFlowContext<I, U, N, A, S, T, X> getFlowContext();

}
