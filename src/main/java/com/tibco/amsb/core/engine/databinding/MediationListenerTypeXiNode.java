/*
 * Binds the listener to the XiNode data model. The type arguments are fixed to XmlItem, XiNode,
 * XmlAtomicValue, SmSequenceType and XmlSequence, and requests arrive as XiNode arrays. The
 * constructor builds one listener context over the reference proxy map and one Java message format
 * provider from the port type; after that, every call gets the same two objects.
 */
package com.tibco.amsb.core.engine.databinding;

import com.tibco.amf.platform.runtime.extension.context.ComponentContext;
import com.tibco.amf.platform.runtime.extension.databinding.MessageFormatProvider;
import com.tibco.amf.platform.runtime.extension.support.GenericBusinessInterface;
import com.tibco.amx.gxml.databinding.message.format.providers.JavaMessageFormatProvider;
import com.tibco.xml.data.primitive.XmlAtomicValue;
import com.tibco.xml.data.primitive.XmlItem;
import com.tibco.xml.data.primitive.XmlSequence;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmSequenceType;

import java.util.Map;

import org.eclipse.wst.wsdl.PortType;
import org.slf4j.Logger;

public class MediationListenerTypeXiNode<I, U, N extends I, A extends I, S, T, X, M> extends MediationListenerType<XmlItem, XiNode, XiNode, XmlAtomicValue, String, SmSequenceType, XmlSequence, XiNode[]> implements MediationGenericBusinessInterfaceXiNodeForService {
	final MediationListenerContextXiNode mMediationListenerContextXiNode;
	/**
	 * Set in the constructor, so the null initializer is overwritten before any method can read
	 * it.
	 */
	JavaMessageFormatProvider mMessageFormatProvider = null;
	
	public MediationListenerTypeXiNode(ComponentContext componentContext,
			PortType portType, 
			Map<String, GenericBusinessInterface<?>> referenceProxyXiNodeMap,
			Logger logger) throws Exception {
		super(componentContext, portType, logger);
		mMediationListenerContextXiNode = new MediationListenerContextXiNode(referenceProxyXiNodeMap);
		mMessageFormatProvider = new JavaMessageFormatProvider(portType);
	}


	@Override
	public MediationListenerContext<XmlItem, XiNode, XiNode, XmlAtomicValue, String, SmSequenceType, XmlSequence> getListenerContext() {
		return mMediationListenerContextXiNode;
	}
	
	@Override
	public Class<?> getListenerType() {
		return MediationGenericBusinessInterfaceXiNodeForService.class;
	}

	@Override
	public MessageFormatProvider<?> getListenerMessageFormatProvider() {
		// Unlike the Element binding, which returns null, this binding returns the provider built
		// from the port type, cast raw to the wildcard type.
		return (MessageFormatProvider) mMessageFormatProvider;
	}

}
