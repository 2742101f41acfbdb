package com.tibco.mediation.task.rt;

import com.tibco.mediation.task.rt.context.TaskContext;
import com.tibco.mediation.task.rt.fault.TaskFault;
import com.tibco.mediation.task.rt.fault.TaskLifeCycleFault;

import org.slf4j.Logger;

/**
 * A task runtime of a mediation path. The engine creates it, gives it its context and logger,
 * calls init once, execute for every exchange that reaches it, and destroy at the end.
 */
public abstract class Task<I, U, N extends I, A extends I, S, T, X> {

	private TaskContext<I, U, N, A, S, T, X> mContext;

	private Logger mLogger;

	/**
	 * Prepares the task from its context; a failure stops the flow from starting.
	 */
	public abstract void init() throws TaskLifeCycleFault;

	public abstract void destroy() throws TaskLifeCycleFault;

	/**
	 * Runs the task on one exchange. The input is what the task's input stylesheet computed, or
	 * null when it has none; the result is the task's output data.
	 */
	public abstract N execute(N input, Exchange<N> exchange) throws TaskFault;

	public TaskContext<I, U, N, A, S, T, X> getContext() {
		return mContext;
	}

	public void setContext(TaskContext<I, U, N, A, S, T, X> context) {
		mContext = context;
	}

	public Logger getLogger() {
		return mLogger;
	}

	public void setLogger(Logger logger) {
		mLogger = logger;
	}
}
