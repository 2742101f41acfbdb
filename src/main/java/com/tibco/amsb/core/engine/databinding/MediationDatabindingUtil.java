/*
 * Maps a DataBindingType onto the DOM (Element) or XiNode form of each mediation artefact: service
 * listeners, reference proxies, reference metadata, service metadata and per-flow data-binding
 * contexts. Each method that takes a binding type branches on DATABINDING_DOM versus
 * DATABINDING_XINODE. For any other value it logs a localized error carrying the type and the
 * component URI, then throws MediationEngineException. The type parameters are chosen by callers
 * and results are produced through unchecked casts, so callers must supply type arguments that
 * match the binding. The class holds no state.
 */
package com.tibco.amsb.core.engine.databinding;

import com.tibco.amf.platform.runtime.extension.context.ComponentContext;
import com.tibco.amf.platform.runtime.extension.databinding.DataBindingMetadata;
import com.tibco.amf.platform.runtime.extension.databinding.MessageFormatProvider;
import com.tibco.amf.platform.runtime.extension.implementation.ComponentServiceMetadata;
import com.tibco.amf.platform.runtime.extension.support.GenericBusinessInterface;
import com.tibco.amf.sca.model.extensionpoints.Interface;
import com.tibco.amf.sca.model.extensionpoints.Wsdl11Interface;
import com.tibco.amsb.core.engine.EngineMessageBundle;
import com.tibco.amsb.core.engine.MediationEngineException;
import com.tibco.amx.gxml.databinding.message.format.providers.JavaMessageFormatProvider;
import com.tibco.mediation.task.rt.context.DataBindingType;
import com.tibco.mediation.task.rt.internal.context.InternalMediationFlowDataBindingContext;
import com.tibco.neo.localized.LocalizedMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.wst.wsdl.PortType;
import org.slf4j.Logger;

public class MediationDatabindingUtil <I,U,N extends I,A extends I,S,T,X,M>
{
	/**
	 * Builds the service-side listener for one binding type and hands it the proxies collected for
	 * that same type; for example, with DATABINDING_XINODE it passes the inner map stored under
	 * DATABINDING_XINODE. If the outer map has no entry for the type, whatever get returns is
	 * passed on unchanged.
	 */
	public MediationListenerType<I,U,N,A,S,T,X,M> createDatabindingListener(ComponentContext componentContext,
	        Map<DataBindingType,Map<String,GenericBusinessInterface<?>>> referenceProxiesForDataBindingsMap,
	        DataBindingType dataBindingType,
	        PortType mediationInterfacePortType,
	        Logger logger) throws Exception
	{
		MediationListenerType<I,U,N,A,S,T,X,M> mediationListenerType = null;

		// equals is called on dataBindingType itself, so a null type throws NullPointerException
		// before any branch is chosen; the same holds in the other methods here.
		if (dataBindingType.equals(DataBindingType.DATABINDING_DOM))
		{
			mediationListenerType = (MediationListenerType<I,U,N,A,S,T,X,M>)new MediationListenerTypeElement(componentContext, mediationInterfacePortType, referenceProxiesForDataBindingsMap.get(dataBindingType), logger);
		}
		else if (dataBindingType.equals(DataBindingType.DATABINDING_XINODE))
		{
			mediationListenerType = (MediationListenerType<I,U,N,A,S,T,X,M>)new MediationListenerTypeXiNode(componentContext, mediationInterfacePortType, referenceProxiesForDataBindingsMap.get(dataBindingType), logger);
		}
		else
		{
			// The message arguments are the type's text followed by the component URI, in that
			// order.
			Object[] largs = new Object[]{dataBindingType.toString(), componentContext.getURI()};
			LocalizedMessage errMsg = new LocalizedMessage(EngineMessageBundle.ME_ENGINE_INVALID_BINDING_TYPE_FOR_CREATING_LISTENER, largs);
			logger.error("",errMsg);
			throw new MediationEngineException(errMsg.getMessage());
		}

		return mediationListenerType;
	}

	/**
	 * Looks up one reference proxy for each key of referenceInterfaceMap from the component
	 * context, with the proxy type picked by the binding; the interface values themselves are
	 * never read. An empty map returns an empty result even for an unknown binding type, because
	 * the type is only checked inside the loop.
	 */
	public Map<String,GenericBusinessInterface<?>> getDatabindingReferenceProxies(ComponentContext componentContext,
	        Map<String,Interface> referenceInterfaceMap,
	        DataBindingType dataBindingType,
	        Logger logger) throws MediationEngineException
	{
		Map<String,GenericBusinessInterface<?>> referenceProxyMap = new HashMap<String,GenericBusinessInterface<?>>();

		Set<String> referenceNames = referenceInterfaceMap.keySet();

		Iterator<String> referenceNamesIter = referenceNames.iterator();

		while (referenceNamesIter.hasNext())
		{
			String referenceName = referenceNamesIter.next();

			if (dataBindingType.equals(DataBindingType.DATABINDING_DOM))
			{
				MediationGenericBusinessInterfaceElementForReference referenceProxy = componentContext.getService(MediationGenericBusinessInterfaceElementForReference.class, referenceName);

				referenceProxyMap.put(referenceName, referenceProxy);
			}
			else if (dataBindingType.equals(DataBindingType.DATABINDING_XINODE))
			{
				MediationGenericBusinessInterfaceXiNodeForReference referenceProxy = componentContext.getService(MediationGenericBusinessInterfaceXiNodeForReference.class, referenceName);

				referenceProxyMap.put(referenceName, referenceProxy);
			}
			else
			{
				// An unknown type fails on the first reference name, before any proxy has been
				// stored.
				Object[] largs = new Object[]{dataBindingType.toString(), componentContext.getURI()};
				LocalizedMessage errMsg = new LocalizedMessage(EngineMessageBundle.ME_ENGINE_INVALID_BINDING_TYPE_FOR_OBTAINING_REFERENCE_PROXY, largs);
				logger.error("",errMsg);
				throw new MediationEngineException(errMsg.getMessage());
			}
		}

		return referenceProxyMap;
	}

	/**
	 * DOM references get metadata with no message format provider. XiNode references get a
	 * JavaMessageFormatProvider built from the port type of the reference's WSDL 1.1 interface.
	 */
	public DataBindingMetadata createDatabindingReferenceMetadata(ComponentContext componentContext,
	        String referenceName,
	        DataBindingType dataBindingType,
	        Logger logger) throws MediationEngineException
	{
		DataBindingMetadata dataBindingMetadata = null;

		if (dataBindingType.equals(DataBindingType.DATABINDING_DOM))
		{
			dataBindingMetadata = new DataBindingMetadata(null, MediationGenericBusinessInterfaceElementForReference.class);
		}
		else if (dataBindingType.equals(DataBindingType.DATABINDING_XINODE))
		{
			// Expects the interface registered under referenceName to be a Wsdl11Interface; any
			// other interface kind fails this cast with ClassCastException.
			Wsdl11Interface wsdlInterface = (Wsdl11Interface)componentContext.getReferenceInterfaces().get(referenceName);
			PortType targetInterfacePortType = wsdlInterface.getPortType();
			JavaMessageFormatProvider msgFormatProvider = new JavaMessageFormatProvider(targetInterfacePortType);
			dataBindingMetadata = new DataBindingMetadata((MessageFormatProvider)msgFormatProvider, MediationGenericBusinessInterfaceXiNodeForReference.class);
		}
		else
		{
			Object[] largs = new Object[]{dataBindingType.toString(), componentContext.getURI()};
			LocalizedMessage errMsg = new LocalizedMessage(EngineMessageBundle.ME_ENGINE_INVALID_BINDING_TYPE_FOR_CREATING_REFERENCE_METADATA, largs);
			logger.error("",errMsg);
			throw new MediationEngineException(errMsg.getMessage());

		}

		return dataBindingMetadata;
	}

    /**
     * Produces one ComponentServiceMetadata per listener in list order, so array index i matches
     * list element i; an empty list yields an empty array.
     */
    @SuppressWarnings( "unchecked" )
	public ComponentServiceMetadata[] createDatabindingServiceMetadata(ComponentContext componentContext,
            String mediationInterfaceName,
            List<MediationListenerType<I,U,N,A,S,T,X,M>> mediationListenerList) {

        ComponentServiceMetadata[] componentServiceMetadata = new ComponentServiceMetadata[mediationListenerList.size()];

        for (int i=0; i<mediationListenerList.size(); i++) {
            MediationListenerType<I,U,N,A,S,T,X,M> mediationListener = mediationListenerList.get(i);
            componentServiceMetadata[i] = createComponentServiceMetadata(mediationListener);
        }

        return componentServiceMetadata;
    }
    /**
     * Pairs a listener's message format provider with the class it reports from getListenerType,
     * registering the listener object itself as the implementation. The method-level T shadows the
     * class's T, and both casts are unchecked, so nothing here verifies that the listener is an
     * instance of the class it reports.
     */
    @SuppressWarnings( "unchecked" )
    private <T> ComponentServiceMetadata createComponentServiceMetadata(MediationListenerType<I,U,N,A,S,T,X,M> mediationListener) {
        Class<T> classT = (Class<T>)mediationListener.getListenerType();
        T listener = (T) mediationListener;
        return new ComponentServiceMetadata(mediationListener.getListenerMessageFormatProvider(), classT, listener);
    }
	/**
	 * Creates one data-binding context per requested type, keyed by that type. A type listed twice
	 * replaces the earlier context with a new one, and an empty list returns an empty map.
	 */
	public Map<DataBindingType,InternalMediationFlowDataBindingContext<I,U,N,A,S,T,X>> getMediationFlowDataBindingContext(ComponentContext componentContext,
	        List<DataBindingType> dataBindingTypes,
	        Logger logger) throws MediationEngineException
	{
		Map<DataBindingType,InternalMediationFlowDataBindingContext<I,U,N,A,S,T,X>> mediationFlowDataBindingContextMap = 
		    new HashMap<DataBindingType,InternalMediationFlowDataBindingContext<I,U,N,A,S,T,X>>();

		Iterator<DataBindingType> dataBindingTypesIterator = dataBindingTypes.iterator();

		while (dataBindingTypesIterator.hasNext())
		{
			DataBindingType dataBindingType = dataBindingTypesIterator.next();

			if (dataBindingType.equals(DataBindingType.DATABINDING_DOM))
			{
				mediationFlowDataBindingContextMap.put(dataBindingType, (InternalMediationFlowDataBindingContext<I,U,N,A,S,T,X>) new InternalMediationFlowDataBindingContextElement());
			}
			else if (dataBindingType.equals(DataBindingType.DATABINDING_XINODE))
			{
				mediationFlowDataBindingContextMap.put(dataBindingType, (InternalMediationFlowDataBindingContext<I,U,N,A,S,T,X>) new InternalMediationFlowDataBindingContextXiNode());
			}
			else
			{
				
				// An unknown type aborts the whole call, so contexts already created for earlier
				// types are not returned.
				Object[] largs = new Object[]{dataBindingType.toString(), componentContext.getURI()};
				LocalizedMessage errMsg = new LocalizedMessage(EngineMessageBundle.ME_ENGINE_INVALID_BINDING_TYPE_FOR_CREATING_LISTENER, largs);
				logger.error("",errMsg);
				throw new MediationEngineException(errMsg.getMessage());
			}
		}

		return mediationFlowDataBindingContextMap;
	}

}
