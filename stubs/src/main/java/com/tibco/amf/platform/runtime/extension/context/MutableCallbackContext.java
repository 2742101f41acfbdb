/*
 * Stand-in for the host platform's extension API: a callback context that can be changed before
 * the reply is sent.
 */
package com.tibco.amf.platform.runtime.extension.context;

import javax.xml.namespace.QName;

public interface MutableCallbackContext extends CallbackContext, MutableInvocationContext {

	/**
	 * Marks the reply as the fault of that name, with its reason.
	 */
	void setFault(QName faultName, String faultReason);
}
