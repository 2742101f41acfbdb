/*
 * Stand-in for the host platform's extension API: a WS-Addressing endpoint reference.
 */
package com.tibco.amf.platform.runtime.extension.context;

import com.tibco.amf.platform.runtime.extension.support.AttributedURIImpl;

import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * An endpoint reference whose extension elements have the type T.
 */
public interface EndpointReference<T> {

	AttributedURIImpl getAddress();

	Map<QName, Object> getAttributes();

	List<T> getElements();

	WildCardExtension<T> getReferenceParameters();

	WildCardExtension<T> getMetadata();
}
