/*
 * Stand-in for the host platform's extension API: open content (attributes and elements) of an
 * endpoint reference part.
 */
package com.tibco.amf.platform.runtime.extension.context;

import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

public interface WildCardExtension<T> {

	Map<QName, Object> getAttributes();

	List<T> getElements();
}
