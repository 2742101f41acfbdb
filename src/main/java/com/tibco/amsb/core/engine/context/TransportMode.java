/*
 * Enumerates HTTP and JMS transport modes plus an UNKNOWN constant.
 */
package com.tibco.amsb.core.engine.context;

public enum TransportMode {
	HTTP, JMS, UNKNOWN
}
