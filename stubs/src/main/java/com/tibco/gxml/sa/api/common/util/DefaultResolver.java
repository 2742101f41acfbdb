// Stand-in for the generic XML API's default resolver, shared by all applications.
package com.tibco.gxml.sa.api.common.util;

import org.gxml.xdm.Resolver;

public final class DefaultResolver implements Resolver {

	private static final DefaultResolver INSTANCE = new DefaultResolver();

	private DefaultResolver() {
	}

	public static DefaultResolver getInstance() {
		return INSTANCE;
	}
}
