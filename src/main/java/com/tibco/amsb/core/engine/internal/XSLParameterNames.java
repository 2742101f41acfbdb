/*
 * String constants for parameter names; MEDIATION_FLOW_CTX_QN equals the local name of the root
 * element that InternalMediationFlowContextImpl builds.
 */
package com.tibco.amsb.core.engine.internal;

public interface XSLParameterNames {

	public static final String MESSAGE_DATA_QN = "MessageData";
	public static final String MESSAGE_CTX_QN = "MessageContext";
	public static final String PROPERTY_CTX_QN = "MediationFlowProperties";
	public static final String EXCHANGE_VAR_QN = "MediationExchangeVariable";
	public static final String MEDIATION_FLOW_CTX_QN = "MediationFlowContext";

}
