/*
 * XiNode form of the generic business interface, whose payload is an array of XiNodes.
 */
package com.tibco.amsb.core.engine.databinding;

import com.tibco.amf.platform.runtime.extension.support.GenericBusinessInterface;
import com.tibco.xml.datamodel.XiNode;

public interface MediationGenericBusinessInterfaceXiNode extends GenericBusinessInterface<XiNode[]>
{

}
