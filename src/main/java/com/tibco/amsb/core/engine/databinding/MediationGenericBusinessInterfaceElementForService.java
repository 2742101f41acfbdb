/*
 * Service-side DOM business interface, declaring the DOM service reply callback as its SCA
 * callback.
 */
package com.tibco.amsb.core.engine.databinding;

import org.osoa.sca.annotations.Callback;

@Callback(MediationGenericReplyCallbackInterfaceElementForService.class)
public interface MediationGenericBusinessInterfaceElementForService extends MediationGenericBusinessInterfaceElement
{

}
