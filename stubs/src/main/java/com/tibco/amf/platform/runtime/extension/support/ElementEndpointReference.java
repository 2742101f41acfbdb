/*
 * Stand-in for the host platform's extension API: an endpoint reference with DOM elements.
 */
package com.tibco.amf.platform.runtime.extension.support;

import com.tibco.amf.platform.runtime.extension.context.EndpointReference;
import com.tibco.amf.platform.runtime.extension.context.WildCardExtension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * Starts with no address, no attributes, no elements and no reference parameters or metadata.
 */
public class ElementEndpointReference implements EndpointReference<Element> {

	private AttributedURIImpl mAddress;
	private Map<QName, Object> mAttributes = new HashMap<QName, Object>();
	private List<Element> mElements = new ArrayList<Element>();
	private WildCardExtension<Element> mReferenceParameters;
	private WildCardExtension<Element> mMetadata;

	@Override
	public AttributedURIImpl getAddress() {
		return mAddress;
	}

	public void setAddress(AttributedURIImpl address) {
		mAddress = address;
	}

	@Override
	public Map<QName, Object> getAttributes() {
		return mAttributes;
	}

	public void setAttributes(Map<QName, Object> attributes) {
		mAttributes = attributes;
	}

	@Override
	public List<Element> getElements() {
		return mElements;
	}

	public void setElements(List<Element> elements) {
		mElements = elements;
	}

	@Override
	public WildCardExtension<Element> getReferenceParameters() {
		return mReferenceParameters;
	}

	public void setReferenceParameters(WildCardExtension<Element> referenceParameters) {
		mReferenceParameters = referenceParameters;
	}

	@Override
	public WildCardExtension<Element> getMetadata() {
		return mMetadata;
	}

	public void setMetadata(WildCardExtension<Element> metadata) {
		mMetadata = metadata;
	}
}
