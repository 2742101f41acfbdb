/*
 * Base for tasks that run against the internal exchange. The Exchange overload of execute always
 * throws a TaskFault, so callers must use the InternalExchange overload that subclasses implement.
 */
package com.tibco.mediation.task.rt.internal;

import com.tibco.mediation.task.rt.Exchange;
import com.tibco.mediation.task.rt.Task;
import com.tibco.mediation.task.rt.fault.TaskFault;
import com.tibco.mediation.task.rt.fault.TaskLifeCycleFault;
import com.tibco.mediation.task.rt.internal.context.InternalTaskContext;

public abstract class InternalMediationTaskRT<I, U, N extends I, A extends I, S, T, X> extends
		Task<I, U, N, A, S, T, X> {

	protected InternalTaskContext<I, U, N, A, S, T, X> mInternalTaskContext;

	@Override
	public void init() throws TaskLifeCycleFault {
		// mInternalTaskContext stays null until init runs, and this cast assumes getContext()
		// returns an InternalTaskContext.
		mInternalTaskContext = (InternalTaskContext<I, U, N, A, S, T, X>) getContext();
	}

	@Override
	public N execute(N inputParams, Exchange<N> exchange) throws TaskFault {
		throw new TaskFault(new UnsupportedOperationException());
	}

	public abstract N execute(N inputParams, InternalExchange<I, U, N, A, S, T, X> exchange) throws TaskFault;

}
