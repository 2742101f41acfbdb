package com.tibco.amsb.task.sdrmediationtaskmodel.util;

/**
 * Values of {@link com.tibco.amsb.task.sdrmediationtaskmodel.SetDynamicReferenceMediationTask#getInputMode()}.
 */
public class SDRmodelHelper {

	/** The input is a WS-Addressing endpoint reference. */
	public static final String INPUT_MODE_WSA_EPR = "wsaEPR";

	/** The input gives the variables of the endpoint's reference pattern. */
	public static final String INPUT_MODE_VARIABLES = "variables";

	private SDRmodelHelper() {
	}
}
