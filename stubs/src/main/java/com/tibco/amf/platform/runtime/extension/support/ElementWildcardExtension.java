/*
 * Stand-in for the host platform's extension API: open content of an endpoint reference part, with
 * DOM elements.
 */
package com.tibco.amf.platform.runtime.extension.support;

import com.tibco.amf.platform.runtime.extension.context.WildCardExtension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

public class ElementWildcardExtension implements WildCardExtension<Element> {

	private final Map<QName, Object> mAttributes = new HashMap<QName, Object>();
	private List<Element> mElements = new ArrayList<Element>();

	@Override
	public Map<QName, Object> getAttributes() {
		return mAttributes;
	}

	@Override
	public List<Element> getElements() {
		return mElements;
	}

	public void setElements(List<Element> elements) {
		mElements = elements;
	}
}
