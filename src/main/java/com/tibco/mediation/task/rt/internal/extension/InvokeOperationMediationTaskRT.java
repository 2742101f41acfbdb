package com.tibco.mediation.task.rt.internal.extension;

import com.tibco.amf.platform.runtime.extension.Extension;
import com.tibco.mediation.task.rt.fault.TaskFault;
import com.tibco.mediation.task.rt.fault.TaskLifeCycleFault;
import com.tibco.mediation.task.rt.internal.InternalExchange;

/**
 * Invoke operation task: sends its input to the configured reference operation. The path waits
 * for the reply, which the reply callback stores under the task name before the path goes on; a
 * fault goes to the path's fault handling.
 */
@Extension
public class InvokeOperationMediationTaskRT<I, U, N extends I, A extends I, S, T, X> extends
		InvokeOperationMediationTaskBaseRT<I, U, N, A, S, T, X> {

	@Override
	public void destroy() throws TaskLifeCycleFault {
		// do nothing
	}

	@Override
	public N execute(N input,
			InternalExchange<I, U, N, A, S, T, X> internalExchange) throws TaskFault {
		return invokeOperation(internalExchange, input);
	}
}
