/*
 * Service-side DOM reply callback type, adding no members to its parent.
 */
package com.tibco.amsb.core.engine.databinding;

public interface MediationGenericReplyCallbackInterfaceElementForService extends MediationGenericReplyCallbackInterfaceElement
{

}
