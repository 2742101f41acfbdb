package com.tibco.amsb.core.mediationmodel;

/**
 * A target that calls an operation of a target interface.
 */
public interface Consume extends Target {

	String getOperationName();

	void setOperationName(String value);

	/** The output flow of the call, or null. */
	ReverseFlow getReverseFlow();

	void setReverseFlow(ReverseFlow value);

	/** The flow for the faults of the call, or null. */
	FaultFlow getFaultFlow();

	void setFaultFlow(FaultFlow value);
}
