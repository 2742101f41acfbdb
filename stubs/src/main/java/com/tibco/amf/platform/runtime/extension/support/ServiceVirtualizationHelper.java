/*
 * Stand-in for the host platform's extension API: names services that an application promotes.
 */
package com.tibco.amf.platform.runtime.extension.support;

import java.net.URI;
import java.net.URISyntaxException;

public class ServiceVirtualizationHelper {

	private ServiceVirtualizationHelper() {
	}

	/**
	 * @return the URI of the service promoted by the application in the environment, in the form
	 *         "promoted:environment/application/service" (characters not allowed in a URI are
	 *         quoted)
	 */
	public static URI createPromotedServiceURI(String environmentName, String applicationName, String serviceName) {
		try {
			return new URI("promoted", environmentName + "/" + applicationName + "/" + serviceName, null);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
