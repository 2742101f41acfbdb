/*
 * Specializes the target-operation reply callback task to the XiNode binding. Its type arguments
 * are fixed to XmlItem, XiNode, XmlAtomicValue, SmSequenceType and XmlSequence with XiNode arrays,
 * and it implements the XiNode reply callback interface for references. Its only code is a
 * constructor.
 */
package com.tibco.amsb.core.engine.databinding;

import com.tibco.amf.sca.model.extensionpoints.Wsdl11InterfaceContextParameter;
import com.tibco.amsb.core.engine.flow.manager.OperationNameKey;
import com.tibco.mediation.task.rt.internal.InternalExchange;
import com.tibco.mediation.task.rt.internal.context.InternalTaskContext;
import com.tibco.mediation.task.rt.internal.impl.ReplyCallbackTargetOperationMediationTask;
import com.tibco.xml.data.primitive.XmlAtomicValue;
import com.tibco.xml.data.primitive.XmlItem;
import com.tibco.xml.data.primitive.XmlSequence;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmSequenceType;

import java.util.List;

import org.slf4j.Logger;

public class ReplyCallbackTargetOperationMediationTaskXiNode extends ReplyCallbackTargetOperationMediationTask<XmlItem, XiNode, XiNode, XmlAtomicValue, String, SmSequenceType, XmlSequence, XiNode[]> implements MediationGenericReplyCallbackInterfaceXiNodeForReference {

	/**
	 * Public, and takes a single operation key where the invoke-operation variants take separate
	 * output and fault keys; every argument goes to the superclass as given.
	 */
	public ReplyCallbackTargetOperationMediationTaskXiNode(
			InternalTaskContext<XmlItem, XiNode, XiNode, XmlAtomicValue, String, SmSequenceType, XmlSequence> taskContext,
			InternalExchange<XmlItem, XiNode, XiNode, XmlAtomicValue, String, SmSequenceType, XmlSequence> exchange,
			List<Wsdl11InterfaceContextParameter> parameterConfigs,
			Logger logger, OperationNameKey key, String opName) {
		super(taskContext, exchange,  parameterConfigs,
				logger, key, opName);
	}

}
