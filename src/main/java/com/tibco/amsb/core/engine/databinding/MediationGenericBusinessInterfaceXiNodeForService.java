/*
 * Service-side XiNode business interface, declaring the XiNode service reply callback as its SCA
 * callback.
 */
package com.tibco.amsb.core.engine.databinding;

import org.osoa.sca.annotations.Callback;

@Callback(MediationGenericReplyCallbackInterfaceXiNodeForService.class)
public interface MediationGenericBusinessInterfaceXiNodeForService extends MediationGenericBusinessInterfaceXiNode
{

}
