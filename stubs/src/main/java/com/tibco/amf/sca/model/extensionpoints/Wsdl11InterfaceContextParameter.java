/*
 * Stand-in for the host platform's SCA model: a context parameter declared on a WSDL 1.1 interface.
 */
package com.tibco.amf.sca.model.extensionpoints;

import java.util.List;

/**
 * A named value that travels beside the messages of some operations in one direction.
 */
public interface Wsdl11InterfaceContextParameter {

	String getName();

	ContextDirection getDirection();

	/**
	 * @return the operations it applies to; empty for every operation
	 */
	List<String> getOperationNames();

	/**
	 * @return for the FAULT direction, the local names of the faults it applies to; empty or null
	 *         for every fault
	 */
	List<String> getDirectionParameters();
}
