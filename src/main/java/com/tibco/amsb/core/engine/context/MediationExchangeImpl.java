/*
 * Wraps an internal mediation exchange behind the public Exchange interface. Each getter forwards
 * to the wrapped InternalMediationExchangeImpl; the data-binding type comes from that exchange's
 * listener context. setMessageContext only stores its argument.
 */
package com.tibco.amsb.core.engine.context;

import com.tibco.amsb.core.engine.internal.InternalMediationExchangeImpl;
import com.tibco.mediation.task.rt.Exchange;
import com.tibco.mediation.task.rt.context.DataBindingType;
import com.tibco.mediation.task.rt.internal.context.InternalMessageContext;

import java.util.Map;

import org.gxml.sa.GxProcessingContext;

public class MediationExchangeImpl<I, U, N extends I, A extends I, S, T, X> implements Exchange<N> {
	
	private InternalMediationExchangeImpl<I, U, N, A, S, T, X> mInternalExchange;
	private InternalMessageContext<N> mMessageCtx;
	
	/**
	 * Every getter calls through this reference, so it must be non-null before any getter runs.
	 */
	public MediationExchangeImpl(InternalMediationExchangeImpl<I, U, N, A, S, T, X> internalExchange) {
		mInternalExchange = internalExchange;
	}
	
    public N getExchangeVariable() {
    	return mInternalExchange.getExchangeVariable();
    }
    
    @Override
    public N getMessageData() {
    	return mInternalExchange.getMessageData();
    }
    
    public void setMessageContext(InternalMessageContext<N> mc) {
    	mMessageCtx = mc;
    }
    
    public Object getProperty(String key) {
    	return mInternalExchange.getProperty(key);
    }
    
    public Iterable<String> getPropertyNames() {
    	return mInternalExchange.getPropertyNames();
    }
    
    public DataBindingType getDataBindingType() {
    	return mInternalExchange.getMediationListenerContext().getDataBindingType();
    }

	public GxProcessingContext<I, U, N, A, S, T, X> getXMLProcessingContext() {
		return mInternalExchange.getXMLProcessingContext();
	}
	
	/**
	 * Returns the internal exchange's map as it is given; the overload below takes a mediation
	 * task name and returns one node.
	 */
	public Map<String, N> getTaskContributedData() {
		return mInternalExchange.getTaskContributedData();
	}

	public N getTaskContributedData(String mediationTaskName) {
		return mInternalExchange.getTaskContributedData(mediationTaskName);		
	}	
}
