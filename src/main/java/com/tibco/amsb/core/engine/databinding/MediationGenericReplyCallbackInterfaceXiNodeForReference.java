/*
 * Reference-side XiNode reply callback type, adding no members to its parent.
 */
package com.tibco.amsb.core.engine.databinding;

public interface MediationGenericReplyCallbackInterfaceXiNodeForReference extends MediationGenericReplyCallbackInterfaceXiNode
{

}
