/*
 * Builds each mediation model object by returning a new plain implementation on every call;
 * nothing is cached or shared between calls. Callers reach it through eINSTANCE and put the tree
 * together themselves. For example, they make a TargetFlow with createTargetFlow and then set a
 * Sequence and a Target on it. The runtime class of what is returned matters beyond the model:
 * MediationReportUtils looks up report factories by class name. A task from createEnd is therefore
 * found under com.tibco.amsb.core.mediationmodel.impl.EndImpl, not under the End interface name.
 */
package com.tibco.amsb.core.mediationmodel;

import com.tibco.amsb.core.mediationmodel.impl.CatchAllImpl;
import com.tibco.amsb.core.mediationmodel.impl.CatchImpl;
import com.tibco.amsb.core.mediationmodel.impl.ConsumeInterfaceImpl;
import com.tibco.amsb.core.mediationmodel.impl.DynamicReferenceConfigImpl;
import com.tibco.amsb.core.mediationmodel.impl.EndImpl;
import com.tibco.amsb.core.mediationmodel.impl.FaultFlowImpl;
import com.tibco.amsb.core.mediationmodel.impl.FaultTypeImpl;
import com.tibco.amsb.core.mediationmodel.impl.ForkImpl;
import com.tibco.amsb.core.mediationmodel.impl.GenerateReplyImpl;
import com.tibco.amsb.core.mediationmodel.impl.HandleReplyImpl;
import com.tibco.amsb.core.mediationmodel.impl.MediationReverseFlowImpl;
import com.tibco.amsb.core.mediationmodel.impl.MediationServiceImpl;
import com.tibco.amsb.core.mediationmodel.impl.OperationImplementationImpl;
import com.tibco.amsb.core.mediationmodel.impl.ReverseFlowImpl;
import com.tibco.amsb.core.mediationmodel.impl.SendFaultImpl;
import com.tibco.amsb.core.mediationmodel.impl.SequenceImpl;
import com.tibco.amsb.core.mediationmodel.impl.TargetEndpointImpl;
import com.tibco.amsb.core.mediationmodel.impl.TargetFlowImpl;
import com.tibco.amsb.core.mediationmodel.impl.ThrowFaultImpl;

/**
 * Creates the objects of the mediation model.
 */
public class MediationmodelFactory {

	/** The factory instance. */
	public static final MediationmodelFactory eINSTANCE = new MediationmodelFactory();

	/**
	 * Protected, so the shared eINSTANCE is the usual entry point while subclasses can still
	 * override the create methods.
	 */
	protected MediationmodelFactory() {
	}

	public MediationService createMediationService() {
		return new MediationServiceImpl();
	}

	public OperationImplementation createOperationImplementation() {
		return new OperationImplementationImpl();
	}

	public TargetFlow createTargetFlow() {
		return new TargetFlowImpl();
	}

	public Sequence createSequence() {
		return new SequenceImpl();
	}

	/**
	 * There is no creator for a bare Consume; a consume target is built as a ConsumeInterfaceImpl,
	 * which extends ConsumeImpl.
	 */
	public ConsumeInterface createConsumeInterface() {
		return new ConsumeInterfaceImpl();
	}

	public Fork createFork() {
		return new ForkImpl();
	}

	/**
	 * The returned End has end type normal, a null name and input binding, and contribute flag
	 * false.
	 */
	public End createEnd() {
		return new EndImpl();
	}

	public GenerateReply createGenerateReply() {
		return new GenerateReplyImpl();
	}

	public ThrowFault createThrowFault() {
		return new ThrowFaultImpl();
	}

	public SendFault createSendFault() {
		return new SendFaultImpl();
	}

	public FaultType createFaultType() {
		return new FaultTypeImpl();
	}

	public FaultFlow createFaultFlow() {
		return new FaultFlowImpl();
	}

	public Catch createCatch() {
		return new CatchImpl();
	}

	public CatchAll createCatchAll() {
		return new CatchAllImpl();
	}

	public ReverseFlow createReverseFlow() {
		return new ReverseFlowImpl();
	}

	public MediationReverseFlow createMediationReverseFlow() {
		return new MediationReverseFlowImpl();
	}

	public HandleReply createHandleReply() {
		return new HandleReplyImpl();
	}

	public TargetEndpoint createTargetEndpoint() {
		return new TargetEndpointImpl();
	}

	public DynamicReferenceConfig createDynamicReferenceConfig() {
		return new DynamicReferenceConfigImpl();
	}
}
