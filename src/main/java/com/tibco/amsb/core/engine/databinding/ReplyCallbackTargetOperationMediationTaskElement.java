/*
 * Specializes the target-operation reply callback task to the DOM binding. Its type arguments are
 * fixed to Node and Element arrays with the gxml SmSequenceType, and it implements the Element
 * reply callback interface for references. It adds no behavior of its own.
 */
package com.tibco.amsb.core.engine.databinding;

import com.tibco.amf.sca.model.extensionpoints.Wsdl11InterfaceContextParameter;
import com.tibco.amsb.core.engine.flow.manager.OperationNameKey;
import com.tibco.mediation.task.rt.internal.InternalExchange;
import com.tibco.mediation.task.rt.internal.context.InternalTaskContext;
import com.tibco.mediation.task.rt.internal.impl.ReplyCallbackTargetOperationMediationTask;

import java.util.List;

import org.gxml.xs.SmSequenceType;
import org.slf4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ReplyCallbackTargetOperationMediationTaskElement extends ReplyCallbackTargetOperationMediationTask<Object, Object, Node, Object, String, SmSequenceType<Object, String>, Object, Element[]> implements MediationGenericReplyCallbackInterfaceElementForReference {

	/**
	 * Public, unlike the invoke-operation variants, and takes one operation key instead of
	 * separate output and fault keys.
	 */
	public ReplyCallbackTargetOperationMediationTaskElement(
			InternalTaskContext<Object, Object, Node, Object, String, SmSequenceType<Object, String>, Object> taskContext,
			InternalExchange<Object, Object, Node, Object, String, SmSequenceType<Object, String>, Object> exchange,
			List<Wsdl11InterfaceContextParameter> parameterConfigs,
			Logger logger, OperationNameKey key, String opName) {
		super(taskContext, exchange,  parameterConfigs,
				logger, key, opName);
	}



}
