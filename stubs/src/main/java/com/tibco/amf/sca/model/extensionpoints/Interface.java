/*
 * Stand-in for the host platform's SCA model: the interface of a service or reference.
 */
package com.tibco.amf.sca.model.extensionpoints;

public interface Interface {
}
