/*
 * Runs the end step of a mediation flow. At init it rejects an in-out (request-reply) operation
 * whose end type is "normal": it logs a localized error and throws TaskLifeCycleFault. At
 * execution it first switches the exchange to END_PATH. For the end types "redeliver",
 * "stop_redeliver" and "signalException" it then throws MediationMessageRedeliveryException, each
 * with its own code. Any other end type returns null. Every other failure is logged and wrapped in
 * a TaskFault.
 */
package com.tibco.mediation.task.rt.internal.impl;

import com.tibco.amf.platform.runtime.extension.Extension;
import com.tibco.amsb.core.engine.EngineMessageBundle;
import com.tibco.amsb.core.engine.MediationMessageRedeliveryException;
import com.tibco.amsb.core.engine.context.MessageExchangePattern;
import com.tibco.amsb.core.mediationmodel.End;
import com.tibco.mediation.task.rt.fault.TaskFault;
import com.tibco.mediation.task.rt.fault.TaskLifeCycleFault;
import com.tibco.mediation.task.rt.internal.InternalExchange;
import com.tibco.mediation.task.rt.internal.InternalMediationTaskRT;
import com.tibco.mediation.task.rt.internal.MediationTaskUtility;
import com.tibco.mediation.task.rt.internal.context.MediationPathType;
import com.tibco.mediation.task.rt.internal.context.impl.MediationOperationContextImpl;
import com.tibco.neo.localized.LocalizedMessage;

@Extension
public class EndMediationTaskRT<I, U, N extends I, A extends I, S, T, X> extends
		InternalMediationTaskRT<I, U, N, A, S, T, X> {

	@Override
	public void init() throws TaskLifeCycleFault {

		super.init();
		
		// The cast assumes the path's operation context is a MediationOperationContextImpl. Any
		// other implementation ends init with a ClassCastException.
		MediationOperationContextImpl<I, U, N, A, S, T, X> mediationOperationCtxImpl = 
			(MediationOperationContextImpl<I, U, N, A, S, T, X>) mInternalTaskContext.getPathContext().
																				   getOperationContext();

		// Only IN_OUT operations are checked here, so for any other exchange pattern every end
		// type passes init.
		if (MessageExchangePattern.IN_OUT == mediationOperationCtxImpl.getMediationOperationMEP()){
			End endMediationTaskCfg = (End) getContext().getTaskConfiguration();
			// The end type is compared as a plain string, and the match is case-sensitive.
			if (endMediationTaskCfg.getEndType().equals("normal")){
				// The order of these values matters: component URI, flow context, path type,
				// interface name and operation name fill the placeholders of
				// FM_END_TASK_CONFIG_ERROR in that sequence.
				Object[] largs = {getContext().getPathContext().getOperationContext().getFlowContext().getComponentNameURI(),
								  getContext().getPathContext().getOperationContext().getFlowContext(),
								  getContext().getPathContext().getType().toString(),
								  getContext().getPathContext().getOperationContext().getInterfaceName(),
								  getContext().getPathContext().getOperationContext().getOperationName()};
				LocalizedMessage errMsg = new LocalizedMessage(EngineMessageBundle.FM_END_TASK_CONFIG_ERROR, largs);
				getLogger().error("", errMsg);
				throw new TaskLifeCycleFault(errMsg.getMessage());
			}
		}

	}

	@Override
	public void destroy() throws TaskLifeCycleFault {
		// do nothing
	}

	@Override
	public N execute(N input,
			InternalExchange<I, U, N, A, S, T, X> internalExchange) throws TaskFault {

		try {
			
			// The path switch comes before the end type is read, so the exchange is on END_PATH
			// even when one of the branches below throws.
			internalExchange.switchMediationPath(MediationPathType.END_PATH);

			End endMediationTaskCfg = (End)getContext().getTaskConfiguration();

			// Each of the three branches builds a message naming the component URI, traces it only
			// when trace is enabled, and throws with a distinct error code. Only the first
			// matching type applies, because each branch throws.
			if (endMediationTaskCfg.getEndType().equals("redeliver")){
				String expMsg = new StringBuilder("End mediation task in the mediation component '")
			    	.append(internalExchange.getComponentContext().getURI())
			    	.append("' requested for redelivery of the message").toString();
				if (getLogger().isTraceEnabled()){
					String traceMsg = MediationTaskUtility.createTraceMsg(mInternalTaskContext, 
							Thread.currentThread(), getClass(), "execute", expMsg);
					getLogger().trace(traceMsg);
				}
				throw new MediationMessageRedeliveryException(MediationMessageRedeliveryException.REDLIVERY_ERR_CODE, expMsg);
			}

			if (endMediationTaskCfg.getEndType().equals("stop_redeliver")){
				String expMsg = new StringBuilder("End mediation task in the mediation component '")
			    	.append(internalExchange.getComponentContext().getURI())
			    	.append("' requested for stop redelivery of the message").toString();
				if (getLogger().isTraceEnabled()){
					String traceMsg = MediationTaskUtility.createTraceMsg(mInternalTaskContext, 
							Thread.currentThread(), getClass(), "execute", expMsg);
					getLogger().trace(traceMsg);
				}
				throw new MediationMessageRedeliveryException(MediationMessageRedeliveryException.STOP_REDELIVERY_ERR_CODE, expMsg);
			}

			if (endMediationTaskCfg.getEndType().equals("signalException")){
				String expMsg = new StringBuilder("End mediation task in the mediation component '")
			    	.append(internalExchange.getComponentContext().getURI())
			    	.append("' signaling an exception").toString();
				if (getLogger().isTraceEnabled()){
					String traceMsg = MediationTaskUtility.createTraceMsg(mInternalTaskContext, 
							Thread.currentThread(), getClass(), "execute", expMsg);
					getLogger().trace(traceMsg);
				}
				throw new MediationMessageRedeliveryException(MediationMessageRedeliveryException.SIGNAL_EXCEPTION_ERR_CODE, expMsg);
			}

			// An end type matching none of the three strings reaches this line, and the task
			// returns null instead of a message.
			return null;
			
		} catch (MediationMessageRedeliveryException exp){
			// rethrown as is; otherwise the next catch block would wrap it with a different message
			throw exp;
		} catch (Throwable exp) {
			// Values for ME_TASK_END_EXECUTION_ERROR in placeholder order: exception class name,
			// task name, path type, interface name, operation name, component URI.
			Object[] largs = {exp.getClass().getName(),
					          getContext().getTaskConfiguration().getName(),
					          getContext().getPathContext().getType().toString(),
							  getContext().getPathContext().getOperationContext().getInterfaceName(),
							  getContext().getPathContext().getOperationContext().getOperationName(),
							  getContext().getPathContext().getOperationContext().getFlowContext().getComponentNameURI()};
			LocalizedMessage errMsg = new LocalizedMessage(EngineMessageBundle.ME_TASK_END_EXECUTION_ERROR, largs);
			getLogger().error("", errMsg, exp);
			// The caught throwable is kept as the cause, so the original stack trace survives the
			// wrapping.
			throw new TaskFault(errMsg.getMessage(), exp);
		}
	}
}
