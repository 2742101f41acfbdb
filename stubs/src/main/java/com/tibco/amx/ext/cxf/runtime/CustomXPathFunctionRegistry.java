/*
 * Stand-in for the host platform's registry of custom XPath function groups.
 */
package com.tibco.amx.ext.cxf.runtime;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One registry per JVM. Its groups are objects whose class carries @XPathFunctionGroup.
 */
public class CustomXPathFunctionRegistry {

	private static final CustomXPathFunctionRegistry REGISTRY = new CustomXPathFunctionRegistry();

	private final Set<Object> mGroups = Collections.synchronizedSet(new LinkedHashSet<Object>());

	private CustomXPathFunctionRegistry() {
	}

	public static CustomXPathFunctionRegistry getRegistry() {
		return REGISTRY;
	}

	public void addCustomXPathFunctionGroup(Object functionGroup) {
		mGroups.add(functionGroup);
	}

	/**
	 * @return a copy of the registered groups, in the order they were added
	 */
	public Set<Object> getCustomXPathFunctionGroups() {
		synchronized (mGroups) {
			return new LinkedHashSet<Object>(mGroups);
		}
	}
}
