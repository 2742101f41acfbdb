package com.tibco.amsb.core.engine.databinding;

import com.tibco.amf.platform.runtime.extension.context.RequestContext;
import com.tibco.amf.platform.runtime.extension.support.GenericReplyCallback;

import org.w3c.dom.Element;

/**
 * Reply callback for DOM Element array payloads. It adds onCompletion, which receives only the
 * request context.
 */
public interface MediationGenericReplyCallbackInterfaceElement extends GenericReplyCallback<Element[]>{
	
	/**
	 * This method will be called by the extension point implementation upon successful completion of the asynchronous reference or service method invocation with the
	 * corresponding request context.
	 * @param requestContext - the contexts that the application passed in during the method invocation.
	 */
	void onCompletion(RequestContext requestContext);

}
