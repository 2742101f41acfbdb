/*
 * Holds a message's content nodes together with its invocation context and the processing context
 * used to serialize them. Subclasses add a typed request or callback context. getContentAsString
 * renders the content as a single string.
 */
package com.tibco.amsb.core.engine.internal;

import com.tibco.amf.platform.runtime.extension.context.InvocationContext;
import com.tibco.amsb.rt.common.serialize.Serializer;
import com.tibco.amsb.rt.common.serialize.SerializerFactory;

import org.gxml.sa.GxProcessingContext;

public class PlatformMessageHolder<I,U,N extends I,A extends I,S,T,X> {
	/**
	 * Reference to the content 
	 */
	private N[] mContent;
	
    private InvocationContext invocationContext;
	
	/**
	 * Protected so that subclasses can reach the processing context.
	 */
	protected GxProcessingContext<I,U,N,A,S,T,X> mProcessingContext;
	
	/**
	 * Creates instance with content and context.
	 * 
	 * @param content
	 * @param invocationContext
	 * @param pcx
	 */
	public PlatformMessageHolder(N[] content, InvocationContext invocationContext, GxProcessingContext<I,U,N,A,S,T,X> pcx) {
		mContent         = content;
		this.invocationContext = invocationContext;
		mProcessingContext = pcx;
	}
	
	public InvocationContext getInvocationContext() {
		return this.invocationContext;
	}
	
    public N[] getContent() {
        return mContent;
    }
	
	/**
	 * Example: two items with the second null give " ContentItems=2  ContentItem1=<serialized
	 * node>  ContentItem2=null". Any Throwable inside the try, including one from a null content
	 * array, appends an error note instead of propagating.
	 */
	public String getContentAsString() {
			
		StringBuffer strBuf = new StringBuffer(100);
		
		Serializer<I,U,N,A,S,T,X> serializer = SerializerFactory.create(mProcessingContext);
		
		try {
			
			int contentSize = mContent.length;			
			N contentItem = null;
			strBuf.append(" ContentItems=" + contentSize);
			for (int i=0; i<contentSize; i++)
			{
				contentItem = mContent[i];
				if (contentItem == null)
				{
					
					strBuf.append("  ContentItem"+(i+1)+"=null");
				}
				else
					strBuf.append("  ContentItem"+(i+1)+"="+ serializer.serializeNode(contentItem) );
			}
			
		} catch (Throwable exp) {
			strBuf.append("Error Serializing CDKMessage. Exception: " + exp.toString());
		}		
		
		return strBuf.toString();
	}
}
