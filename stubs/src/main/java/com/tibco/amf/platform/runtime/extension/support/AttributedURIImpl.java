/*
 * Stand-in for the host platform's extension API: a URI with attributes, as the address of an
 * endpoint reference.
 */
package com.tibco.amf.platform.runtime.extension.support;

import java.net.URI;
import java.util.Map;

import javax.xml.namespace.QName;

public class AttributedURIImpl {

	private final URI mURI;
	private final Map<QName, Object> mAttributes;

	public AttributedURIImpl(URI uri, Map<QName, Object> attributes) {
		mURI = uri;
		mAttributes = attributes;
	}

	public URI getURI() {
		return mURI;
	}
}
