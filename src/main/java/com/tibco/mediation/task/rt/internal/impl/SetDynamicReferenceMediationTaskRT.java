package com.tibco.mediation.task.rt.internal.impl;

import com.tibco.amf.platform.runtime.extension.Extension;
import com.tibco.amsb.rt.common.transform.XSLParameter;
import com.tibco.mediation.task.rt.context.DataBindingType;
import com.tibco.mediation.task.rt.fault.TaskFault;
import com.tibco.mediation.task.rt.internal.InternalExchange;

import java.util.ArrayList;
import java.util.List;

import org.gxml.sa.GxModel;

/**
 * Set dynamic reference task: computes the endpoint reference of its target interface and keeps
 * it on the exchange, where the target call reads it. In variables input mode the inline-schema
 * stylesheet gives the pattern variables (the child elements of its result, each passed by its
 * local name as a string parameter) to the endpoint's pattern stylesheet; otherwise the
 * inline-schema stylesheet gives the endpoint reference itself.
 */
@Extension
public class SetDynamicReferenceMediationTaskRT<I, U, N extends I, A extends I, S, T, X> extends
		SetTargetDynamicReferenceMediationTaskRT<I, U, N, A, S, T, X> {

	@Override
	public N execute(N input,
			InternalExchange<I, U, N, A, S, T, X> internalExchange) throws TaskFault {
		try {
			DataBindingType dataBindingType = internalExchange.getMediationListenerContext().getDataBindingType();
			N epr = mTransformerInLineSchemaMap.get(dataBindingType).execute(internalExchange.getStandardXSLParameters());
			if (mUsePatternVar) {
				GxModel<N, A, S, T> model = internalExchange.getXMLProcessingContext().getModel();
				List<XSLParameter<I, U, N, A, S, T, X>> variables = new ArrayList<XSLParameter<I, U, N, A, S, T, X>>();
				for (N variable : model.getChildElements(model.getFirstChild(epr))) {
					XSLParameter<I, U, N, A, S, T, X> parameter = new XSLParameter<I, U, N, A, S, T, X>(true);
					parameter.setName(model.getLocalNameAsString(variable));
					parameter.setNodeValue(variable);
					variables.add(parameter);
				}
				epr = mTransformerPatternVarMap.get(dataBindingType).execute(variables);
			}
			internalExchange.setDynamicReferenceEPR(mKey, epr);
			return null;
		} catch (Exception exp) {
			throw new TaskFault(exp);
		}
	}
}
