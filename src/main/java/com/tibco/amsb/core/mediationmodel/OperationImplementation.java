package com.tibco.amsb.core.mediationmodel;

import com.tibco.amsb.core.componentType.MediationInterface;

import org.eclipse.emf.ecore.EObject;

/**
 * The flow of one operation of a mediation interface.
 */
public interface OperationImplementation extends EObject {

	String getOperationName();

	void setOperationName(String value);

	MediationInterface getMediationInterface();

	void setMediationInterface(MediationInterface value);

	/** The input flow (required). */
	TargetFlow getTargetFlow();

	void setTargetFlow(TargetFlow value);

	/** The reply flow, or null. */
	MediationReverseFlow getMediationReverseFlow();

	void setMediationReverseFlow(MediationReverseFlow value);

	/** The mediation fault flow, or null. */
	FaultFlow getFaultFlow();

	void setFaultFlow(FaultFlow value);

	MediationPathContext getMediationContextConfig();

	boolean isEnableMediationFlowContext();

	void setEnableMediationFlowContext(boolean value);
}
