/*
 * Stand-in for the host platform's SCA model: the message a context parameter travels with.
 */
package com.tibco.amf.sca.model.extensionpoints;

public enum ContextDirection {
	INPUT,
	OUTPUT,
	FAULT
}
