package com.tibco.amsb.core.common;

import javax.xml.namespace.QName;

/**
 * Names of the engine's own faults (UndeclaredFault, TimeoutFault, MediationTaskFault,
 * MediationTaskRuntimeFault ...), all in one namespace.
 */
public class ExceptionsSchema {

	public static final String NAMESPACE = "http://schemas.tibco.com/amsb/rt/exceptions";

	public static QName getFaultQName(String faultName) {
		return new QName(NAMESPACE, faultName);
	}
}
