/*
 * Binds the listener to DOM. Its type arguments are fixed to Node and Element arrays with the gxml
 * SmSequenceType. The constructor builds one listener context over the reference proxy map, and
 * getListenerContext returns it for every request that invoke handles through this listener.
 */
package com.tibco.amsb.core.engine.databinding;

import com.tibco.amf.platform.runtime.extension.context.ComponentContext;
import com.tibco.amf.platform.runtime.extension.databinding.MessageFormatProvider;
import com.tibco.amf.platform.runtime.extension.support.GenericBusinessInterface;

import java.util.Map;

import org.eclipse.wst.wsdl.PortType;
import org.gxml.xs.SmSequenceType;
import org.slf4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MediationListenerTypeElement<I, U, N extends I, A extends I, S, T, X, M> extends MediationListenerType<Object, Object, Node, Object, String, SmSequenceType<Object, String>, Object, Element[]> implements MediationGenericBusinessInterfaceElementForService {
	/**
	 * Created once in the constructor and returned on each getListenerContext call, so all
	 * requests through this listener share it.
	 */
	final MediationListenerContextElement mMediationListenerContextElement;
	

	public MediationListenerTypeElement(ComponentContext componentContext,
			PortType portType, 
			Map<String, GenericBusinessInterface<?>> referenceProxyElementMap,
			Logger logger) throws Exception {
		super(componentContext, portType, logger);
		mMediationListenerContextElement = new MediationListenerContextElement(referenceProxyElementMap);
	}

	@Override
	public MediationListenerContext<Object, Object, Node, Object, String, SmSequenceType<Object, String>, Object> getListenerContext() {
		return mMediationListenerContextElement;
	}
	
	@Override
	public Class<?> getListenerType() {
		// The interface returned is the one this class itself implements.
		return MediationGenericBusinessInterfaceElementForService.class;
	}

	/**
	 * Callers of this method must handle null for this binding.
	 */
	@Override
	public MessageFormatProvider<?> getListenerMessageFormatProvider() {
		//No message format provider for the Element binding
		return null;
	}
}
