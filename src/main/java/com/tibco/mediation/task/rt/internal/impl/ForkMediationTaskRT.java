package com.tibco.mediation.task.rt.internal.impl;

import com.tibco.amf.platform.runtime.extension.Extension;
import com.tibco.mediation.task.rt.fault.TaskFault;
import com.tibco.mediation.task.rt.fault.TaskLifeCycleFault;
import com.tibco.mediation.task.rt.internal.InternalExchange;
import com.tibco.mediation.task.rt.internal.InternalMediationTaskRT;

/**
 * Routing task of a Fork. Its input, computed by the task's input stylesheet from the message,
 * names the alternative taken; the exchange's rule case becomes the Fork's name joined to that
 * name, as the flow manager names the sub paths. It produces no output of its own.
 */
@Extension
public class ForkMediationTaskRT<I, U, N extends I, A extends I, S, T, X> extends
		InternalMediationTaskRT<I, U, N, A, S, T, X> {

	@Override
	public void destroy() throws TaskLifeCycleFault {
		// do nothing
	}

	@Override
	public N execute(N input,
			InternalExchange<I, U, N, A, S, T, X> internalExchange) throws TaskFault {

		String alternative = internalExchange.getXMLProcessingContext().getModel().getStringValue(input);
		internalExchange.setCurrentRuleCase(getContext().getTaskConfiguration().getName() + alternative);
		return null;
	}
}
