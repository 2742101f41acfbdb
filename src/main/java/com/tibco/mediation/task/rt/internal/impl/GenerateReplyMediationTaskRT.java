/*
 * Turns the task's input into the reply. execute switches the exchange to REPLY_PATH and passes
 * the input along as the reply message, then returns null. Any throwable from that switch is
 * logged with a localized message and rethrown as a TaskFault with the original as its cause. init
 * only delegates to the base class, and destroy does nothing.
 */
package com.tibco.mediation.task.rt.internal.impl;

import com.tibco.amf.platform.runtime.extension.Extension;
import com.tibco.amsb.core.engine.EngineMessageBundle;
import com.tibco.mediation.task.rt.fault.TaskFault;
import com.tibco.mediation.task.rt.fault.TaskLifeCycleFault;
import com.tibco.mediation.task.rt.internal.InternalExchange;
import com.tibco.mediation.task.rt.internal.InternalMediationTaskRT;
import com.tibco.mediation.task.rt.internal.context.MediationPathType;
import com.tibco.neo.localized.LocalizedMessage;

@Extension
public class GenerateReplyMediationTaskRT<I, U, N extends I, A extends I, S, T, X> extends
		InternalMediationTaskRT<I, U, N, A, S, T, X> {

	@Override
	public void init() throws TaskLifeCycleFault {
		super.init();
	}

	@Override
	public void destroy() throws TaskLifeCycleFault {
		// do nothing
	}

	@Override
	public N execute(N input,
			InternalExchange<I, U, N, A, S, T, X> internalExchange) throws TaskFault {

		try {

			// switch to the reply path with the input as the reply message
			internalExchange.switchMediationPath(MediationPathType.REPLY_PATH, input);
			
			// The reply travels through the exchange, not through the return value, which is
			// always null on success.
			return null;
			
		} catch (Throwable exp) {
			// Values for ME_TASK_GENERATEREPLY_EXECUTION_ERROR in placeholder order: exception
			// class name, task name, path type, interface name, operation name, component URI.
			Object[] largs = {exp.getClass().getName(),
					          getContext().getTaskConfiguration().getName(),
					          getContext().getPathContext().getType().toString(),
							  getContext().getPathContext().getOperationContext().getInterfaceName(),
							  getContext().getPathContext().getOperationContext().getOperationName(),
							  getContext().getPathContext().getOperationContext().getFlowContext().getComponentNameURI()};
			LocalizedMessage errMsg = new LocalizedMessage(EngineMessageBundle.ME_TASK_GENERATEREPLY_EXECUTION_ERROR, largs);
			getLogger().error("", errMsg, exp);
			throw new TaskFault(errMsg.getMessage(), exp);
		}
	}
}
