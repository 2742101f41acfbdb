package com.tibco.mediation.task.rt.internal.context;

import com.tibco.mediation.task.rt.context.TaskContext;

/**
 * Internal API representing the TaskContext in a mediation exchange.
 */
public interface InternalTaskContext<I, U, N extends I, A extends I, S, T, X> extends
        TaskContext<I, U, N, A, S, T, X> {

    /**
     * Gives the id associated with a mediation Task.
     *
     * @return id of the Mediation Task
     */
    public String getMediationTaskId();

    /**
     * Gives the internal Path context object that the current
     * Task is associated with
     *
     * @return The instance of Internal Path Context tied with the
     * Task
     */
	public InternalPathContext<I, U, N, A, S, T, X> getPathContext();

}
