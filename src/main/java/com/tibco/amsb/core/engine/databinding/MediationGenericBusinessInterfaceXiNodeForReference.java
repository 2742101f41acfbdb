/*
 * Reference-side XiNode business interface, declaring the XiNode reference reply callback as its
 * SCA callback.
 */
package com.tibco.amsb.core.engine.databinding;

import org.osoa.sca.annotations.Callback;

@Callback(MediationGenericReplyCallbackInterfaceXiNodeForReference.class)
public interface MediationGenericBusinessInterfaceXiNodeForReference extends MediationGenericBusinessInterfaceXiNode
{

}
