/*
 * Specializes the invoke-operation reply callback task to the DOM binding. Its type arguments are
 * fixed to Node and Element arrays with the gxml SmSequenceType, and it implements the Element
 * reply callback interface for references. It adds no behavior of its own: the package-private
 * constructor passes the task context, exchange, parameter configurations, logger, output and
 * fault keys and operation name to the superclass unchanged.
 */
package com.tibco.amsb.core.engine.databinding;

import com.tibco.amf.sca.model.extensionpoints.Wsdl11InterfaceContextParameter;
import com.tibco.amsb.core.engine.flow.manager.OperationNameKey;
import com.tibco.mediation.task.rt.internal.InternalExchange;
import com.tibco.mediation.task.rt.internal.context.InternalTaskContext;
import com.tibco.mediation.task.rt.internal.extension.ReplyCallbackInvokeOperationMediationTask;

import java.util.List;

import org.gxml.xs.SmSequenceType;
import org.slf4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ReplyCallbackInvokeOperationMediationTaskElement extends ReplyCallbackInvokeOperationMediationTask<Object, Object, Node, Object, String, SmSequenceType<Object, String>, Object, Element[]> implements MediationGenericReplyCallbackInterfaceElementForReference {

	ReplyCallbackInvokeOperationMediationTaskElement(
			InternalTaskContext<Object, Object, Node, Object, String, SmSequenceType<Object, String>, Object> taskContext,
			InternalExchange<Object, Object, Node, Object, String, SmSequenceType<Object, String>, Object> exchange,
			List<Wsdl11InterfaceContextParameter> parameterConfigs, Logger logger,
			OperationNameKey outputKey, OperationNameKey faultKey,
			String opName) {
		super(taskContext, exchange, parameterConfigs, logger,
				outputKey, faultKey, opName);

	}
}
