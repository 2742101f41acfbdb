/*
 * Reference-side DOM business interface, declaring the DOM reference reply callback as its SCA
 * callback.
 */
package com.tibco.amsb.core.engine.databinding;

import org.osoa.sca.annotations.Callback;

@Callback(MediationGenericReplyCallbackInterfaceElementForReference.class)
public interface MediationGenericBusinessInterfaceElementForReference extends MediationGenericBusinessInterfaceElement
{

}
