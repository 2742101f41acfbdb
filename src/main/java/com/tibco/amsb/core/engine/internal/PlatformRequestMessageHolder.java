package com.tibco.amsb.core.engine.internal;

import com.tibco.amf.platform.runtime.extension.context.RequestContext;

import org.gxml.sa.GxProcessingContext;

/**
 * The request context is passed to the parent as the invocation context and also kept with its own
 * type, so getRequestContext needs no cast.
 */
public class PlatformRequestMessageHolder<I,U,N extends I,A extends I,S,T,X> extends PlatformMessageHolder<I,U,N,A,S,T,X> {
	/**
	 * Reference to the context of the request.
	 */
	private RequestContext mRequestContext;
	
	/**
	 * Creates instance with content and context.
	 * 
	 * @param content
	 * @param requestContext
	 * @param pcx
	 */
	public PlatformRequestMessageHolder(N[] content, RequestContext requestContext, GxProcessingContext<I,U,N,A,S,T,X> pcx) {
		super(content, requestContext, pcx);
		mRequestContext  = requestContext;
	}
	
	public RequestContext getRequestContext() {
		return mRequestContext;
	}
}
