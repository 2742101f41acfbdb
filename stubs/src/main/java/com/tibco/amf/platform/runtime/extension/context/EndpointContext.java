/*
 * Stand-in for the host platform's extension API: the context of a service endpoint.
 */
package com.tibco.amf.platform.runtime.extension.context;

public interface EndpointContext {
}
