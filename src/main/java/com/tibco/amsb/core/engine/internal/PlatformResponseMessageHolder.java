package com.tibco.amsb.core.engine.internal;

import com.tibco.amf.platform.runtime.extension.context.CallbackContext;

import org.gxml.sa.GxProcessingContext;

/**
 * The callback context is passed to the parent as the invocation context and also kept with its
 * own type, so getCallbackContext needs no cast.
 */
public class PlatformResponseMessageHolder<I,U,N extends I,A extends I,S,T,X> extends PlatformMessageHolder<I,U,N,A,S,T,X> {
	/**
	 * Reference to the callback context of the response.
	 */
	private CallbackContext callbackContext;
	
	/**
	 * Creates instance with content and context.
	 * 
	 * @param content
	 * @param callbackContext
	 * @param pcx
	 */
	public PlatformResponseMessageHolder(N[] content ,CallbackContext callbackContext, GxProcessingContext<I,U,N,A,S,T,X> pcx) {
		super(content, callbackContext, pcx);
		this.callbackContext  = callbackContext;
	}
	
	public CallbackContext getCallbackContext() {
		return callbackContext;
	}
}
