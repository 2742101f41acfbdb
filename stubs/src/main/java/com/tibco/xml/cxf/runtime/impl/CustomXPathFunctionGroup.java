/*
 * Stand-in for the host platform's custom XPath function runtime: a registered function group bound to the
 * processing context of one data binding.
 */
package com.tibco.xml.cxf.runtime.impl;

import org.gxml.sa.GxProcessingContext;

/**
 * The group's namespace and the object whose public methods are its functions, for the processing
 * context of one data binding.
 */
public class CustomXPathFunctionGroup<I, U, N extends I, A extends I, S, T, X> {

	private final String mNamespace;
	private final Object mFunctionGroup;

	public CustomXPathFunctionGroup(String namespace, Object functionGroup, GxProcessingContext<I, U, N, A, S, T, X> pcx) {
		mNamespace = namespace;
		mFunctionGroup = functionGroup;
	}

	public String getNamespace() {
		return mNamespace;
	}

	public Object getFunctionGroup() {
		return mFunctionGroup;
	}
}
