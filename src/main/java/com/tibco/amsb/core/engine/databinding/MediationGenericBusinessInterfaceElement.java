/*
 * DOM form of the generic business interface, whose payload is an array of DOM Elements.
 */
package com.tibco.amsb.core.engine.databinding;

import com.tibco.amf.platform.runtime.extension.support.GenericBusinessInterface;

import org.w3c.dom.Element;

public interface MediationGenericBusinessInterfaceElement extends GenericBusinessInterface<Element[]>{

}
