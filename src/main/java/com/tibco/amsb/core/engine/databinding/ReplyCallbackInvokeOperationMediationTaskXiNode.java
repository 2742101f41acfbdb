/*
 * Specializes the invoke-operation reply callback task to the XiNode binding. Its type arguments
 * are fixed to XmlItem, XiNode, XmlAtomicValue, SmSequenceType and XmlSequence with XiNode arrays,
 * and it implements the XiNode reply callback interface for references. It adds no behavior beyond
 * passing its constructor arguments through.
 */
package com.tibco.amsb.core.engine.databinding;

import com.tibco.amf.sca.model.extensionpoints.Wsdl11InterfaceContextParameter;
import com.tibco.amsb.core.engine.flow.manager.OperationNameKey;
import com.tibco.mediation.task.rt.internal.InternalExchange;
import com.tibco.mediation.task.rt.internal.context.InternalTaskContext;
import com.tibco.mediation.task.rt.internal.extension.ReplyCallbackInvokeOperationMediationTask;
import com.tibco.xml.data.primitive.XmlAtomicValue;
import com.tibco.xml.data.primitive.XmlItem;
import com.tibco.xml.data.primitive.XmlSequence;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmSequenceType;

import java.util.List;

import org.slf4j.Logger;

public class ReplyCallbackInvokeOperationMediationTaskXiNode extends ReplyCallbackInvokeOperationMediationTask<XmlItem, XiNode, XiNode, XmlAtomicValue, String, SmSequenceType, XmlSequence, XiNode[]> implements MediationGenericReplyCallbackInterfaceXiNodeForReference {

	/**
	 * Package-private, so only code in this package can create it. The output key and the fault
	 * key go to the superclass as given, in that order.
	 */
	ReplyCallbackInvokeOperationMediationTaskXiNode(
			InternalTaskContext<XmlItem, XiNode, XiNode, XmlAtomicValue, String, SmSequenceType, XmlSequence> taskContext,
			InternalExchange<XmlItem, XiNode, XiNode, XmlAtomicValue, String, SmSequenceType, XmlSequence> exchange,
			List<Wsdl11InterfaceContextParameter> parameterConfigs, Logger logger,
			OperationNameKey outputKey, OperationNameKey faultKey,
			String opName) {
		super(taskContext, exchange, parameterConfigs, logger,
				outputKey, faultKey, opName);

	}

}
