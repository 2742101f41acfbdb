/*
 * Sets up and runs a mediation task that calls one operation on a WSDL target interface.
 * setTargetInterfaceInfo must run before invokeOperation. It builds the operation's QName from the
 * port type's namespace and the configured operation name, checks that the operation has an
 * exchange pattern, creates a TargetOperationCaller and gets input, output and fault message keys
 * from the operation flow. invokeOperation turns a request node into a platform message under the
 * input key, adds outbound context parameters when a message context exists, and hands the message
 * to the caller. Any failure that is not a TaskFault is logged and wrapped in one.
 */
package com.tibco.mediation.task.rt.internal.extension;

import com.tibco.amf.platform.runtime.extension.context.ComponentContext;
import com.tibco.amf.platform.runtime.extension.context.MutableRequestContext;
import com.tibco.amf.sca.model.extensionpoints.ContextDirection;
import com.tibco.amf.sca.model.extensionpoints.Wsdl11InterfaceContextParameter;
import com.tibco.amsb.core.common.EprUtil;
import com.tibco.amsb.core.componentType.TargetInterface;
import com.tibco.amsb.core.componentType.Wsdl11Interface;
import com.tibco.amsb.core.engine.EngineLoggerUtil;
import com.tibco.amsb.core.engine.EngineMessageBundle;
import com.tibco.amsb.core.engine.MediationEngineException;
import com.tibco.amsb.core.engine.context.ContextParameterUtil;
import com.tibco.amsb.core.engine.context.MessageExchangePattern;
import com.tibco.amsb.core.engine.flow.manager.OperationFlow;
import com.tibco.amsb.core.engine.flow.manager.OperationNameKey;
import com.tibco.amsb.core.engine.internal.OutboundContextKey;
import com.tibco.amsb.core.engine.internal.PlatformRequestMessageHolder;
import com.tibco.amsb.core.mediationmodel.TargetEndpoint;
import com.tibco.amsb.task.invokeopmediationtaskmodel.InvokeOperationMediationTask;
import com.tibco.mediation.task.rt.fault.TaskFault;
import com.tibco.mediation.task.rt.fault.TaskLifeCycleFault;
import com.tibco.mediation.task.rt.internal.InternalExchange;
import com.tibco.mediation.task.rt.internal.InternalMediationTaskRT;
import com.tibco.mediation.task.rt.internal.MediationTaskUtility;
import com.tibco.mediation.task.rt.internal.context.InternalMessageContext;
import com.tibco.mediation.task.rt.internal.impl.TargetOperationCaller;
import com.tibco.neo.localized.LocalizedMessage;

import java.util.List;

import javax.wsdl.PortType;
import javax.xml.namespace.QName;

/**
 * The type parameters pass unchanged to InternalMediationTaskRT and TargetOperationCaller, and N
 * and A must be subtypes of I.
 */
public abstract class InvokeOperationMediationTaskBaseRT<I, U, N extends I, A extends I, S, T, X> extends 
InternalMediationTaskRT<I, U, N, A, S, T, X> {

 // Target interface related information
    private TargetOperationCaller<I, U, N, A, S, T, X>   mTargetOperationCaller       = null;
    /**
     * The three message keys come from the operation flow and stay null until
     * setTargetInterfaceInfo has run.
     */
    private OperationNameKey mTargetOperationInputMsgKey    = null;
    private OperationNameKey mTargetOperationOutputMsgKey   = null;
    private OperationNameKey mTargetOperationFaultMsgKey    = null;
    
    /**
     * Keyed by the interface reference and the operation's local name, it selects this task's node
     * among the message context's outbound parameters.
     */
    private OutboundContextKey               mOutboundCtxKey                             = null;
    private String                           mTargetOperationLocalName;
    /**
     * Stays null when no target endpoint's abstract target equals the configured interface
     * reference, and is then passed on unchanged.
     */
    List<Wsdl11InterfaceContextParameter>    mContextParameterConfigs;     
     
    @Override
	public void init() throws TaskLifeCycleFault {
		// Adds nothing to the parent's initialization.
		super.init();
	}
    
    public void setTargetInterfaceInfo(ComponentContext componentContext,
            OperationFlow<I, U, N, A, S, T, X> operationFlow, List<TargetEndpoint> targetEndpoints)
            																		throws Exception {
        // The cast fails with ClassCastException unless the task configuration is an
        // InvokeOperationMediationTask.
        InvokeOperationMediationTask invokeOperationMediationTaskCfg = (InvokeOperationMediationTask) getContext()
                .getTaskConfiguration();

        TargetInterface interfaceRef = invokeOperationMediationTaskCfg.getTargetInterface();
        String targetReferenceName = interfaceRef.getName();
        PortType targetPortType = ((Wsdl11Interface)interfaceRef.getInterface()).getPortType();

        QName interfaceRefPortTypeQName = targetPortType.getQName();
        String targetOperationNameSpaceURI = interfaceRefPortTypeQName.getNamespaceURI();
        String targetOperationLocalName = invokeOperationMediationTaskCfg.getOperationName();

        // For example, port type namespace "urn:a" with operation "getQuote" gives
        // {urn:a}getQuote.
        QName targetOperationQName = new QName(targetOperationNameSpaceURI, targetOperationLocalName);

        // This key is set before the exchange pattern check below, so it stays assigned even if
        // that check throws.
        mOutboundCtxKey = new OutboundContextKey(interfaceRef, 
        		targetOperationQName.getLocalPart());     
		String dynamicInterfaceEPRkey = null;

		// An EPR node name is generated only for interfaces wired by implementation, and the
		// caller gets null otherwise.
		if (interfaceRef.isWiredByImpl()) {
			dynamicInterfaceEPRkey = EprUtil.generateEPRNodeName(interfaceRef);
		}



		// The loop never breaks, so if several endpoints match, the last one's context parameters
		// are kept.
		for (TargetEndpoint targetEndpointCfg : targetEndpoints) {
			TargetInterface targetIntf = targetEndpointCfg.getAbstractTarget();
			if (interfaceRef.equals(targetIntf)) {
                mContextParameterConfigs = ((Wsdl11Interface)targetIntf.getInterface()).getContextParameters();
			}
		}

        MessageExchangePattern targetOperationMEP = EngineLoggerUtil
                .getWSDLOperationMEP(targetPortType, targetOperationLocalName);

        // A null exchange pattern is fatal, and the error names the component, namespace and
        // operation.
        if (targetOperationMEP == null) {
            Object[] formatArgs = {operationFlow.getMediationComponentName(),
                    targetOperationQName.getNamespaceURI(), targetOperationQName.getLocalPart()};

            String expMsg = EngineMessageBundle.FM_TARGET_OPERATION_MEP_ERROR.format(formatArgs);
            throw new MediationEngineException(expMsg);
        }

		mTargetOperationLocalName = targetOperationLocalName;
		
		// The caller gets the task context here, and the next line sets it again together with the
		// logger.
		mTargetOperationCaller = new TargetOperationCaller<I, U, N, A, S, T, X>(targetOperationQName,
				targetReferenceName, dynamicInterfaceEPRkey, targetOperationMEP, 
				mInternalTaskContext);

        this.mTargetOperationCaller.setMediationTaskContext(mInternalTaskContext, getLogger());
    
        // Setup the target operation input message related information
        mTargetOperationInputMsgKey = operationFlow.setTargetOperationInputMessageInfo(targetPortType,
                targetOperationLocalName);
     
        // Output and fault keys are handed to the caller on each invocation, which handles the
        // response or fault.
        mTargetOperationOutputMsgKey = operationFlow.setTargetOperationOutputMessageInfo(targetPortType,
                targetOperationLocalName);
        
        mTargetOperationFaultMsgKey = operationFlow.setTargetOperationFaultMessageInfo(targetPortType,
                				targetOperationLocalName);

    }        
  
    /**
     * Needs setTargetInterfaceInfo to have run first, since it uses the input key, context key and
     * caller that it sets.
     */
    protected N invokeOperation(InternalExchange<I, U, N, A, S, T, X> mediationExchange,
    		N requestNode) 
    throws TaskFault {
    	try {
     
            PlatformRequestMessageHolder<I, U, N, A, S,T, X> requestMessage =
            		mediationExchange.getPlatformMessageForTargetOperationRequest(requestNode, 
            		 mTargetOperationInputMsgKey);


            InternalMessageContext<N> messageContext = mediationExchange.getMessageContext();
            
            
            // Without a message context no context parameters are added, and the request is still
            // sent.
            if ( messageContext != null ) {
                MutableRequestContext requestContext = (MutableRequestContext)requestMessage
                .getRequestContext();

                // The outbound node is looked up by this task's context key and applied in the
                // INPUT direction.
                N contextParameterNode = messageContext.getOutboundParametersNode(mOutboundCtxKey);

                // Add context parameters for this ME
                ContextParameterUtil.addContextParameters(mediationExchange.getXMLProcessingContext(), 
                		mediationExchange.getMediationListenerContext(), 
                		requestContext, 
                		contextParameterNode, 
                		mContextParameterConfigs, 
                		mTargetOperationLocalName,
                		ContextDirection.INPUT);               
            }

            // The caller gets the context parameter configs and the output and fault keys, and
            // this method never receives a response.
            mTargetOperationCaller.sendRequestForInvokeOperationMediationTask(mediationExchange,  mInternalTaskContext, requestMessage,
            		mContextParameterConfigs,
            		mTargetOperationOutputMsgKey, 
            		mTargetOperationFaultMsgKey,
            		mTargetOperationLocalName);
 

            // Every path that returns at all returns null.
            return null;

        } catch (TaskFault exp) {
            // TaskFault is rethrown as is, so it is neither logged here nor wrapped again.
            throw exp;

        } catch (Throwable exp) {

            // The trace message uses the label "invokeTargetOperation" and includes the
            // exception's text.
            if (getLogger().isTraceEnabled()) {
                String traceMsg = MediationTaskUtility.createTraceMsg(
                        mInternalTaskContext, Thread.currentThread(),
                        this.getClass(), "invokeTargetOperation", "SendException: "
                                + exp.toString());
                getLogger().trace(traceMsg);
            }

            // Eight arguments in this order: exception class, target namespace, target operation,
            // task name, path type, interface name, operation name and component URI.
            Object[] largs = { exp.getClass().getName(), 
            		mTargetOperationCaller.getTargetOperationQName().getNamespaceURI(),
            		mTargetOperationCaller.getTargetOperationQName().getLocalPart(), 
            		this.getContext()
                            .getTaskConfiguration().getName(),
                    mInternalTaskContext.getPathContext().getPathType().toString(),
                    this.getContext().getPathContext().getOperationContext()
                    				.getInterfaceName(),
                    this.getContext().getPathContext().getOperationContext()
                    				.getOperationName(),
                    this.getContext().getPathContext().getOperationContext().getFlowContext()
                    				.getComponentNameURI()};
            LocalizedMessage errMsg = new LocalizedMessage(
                    EngineMessageBundle.ME_TASK_INVOKEOPERATION_INVOKE_ERROR, largs);
            getLogger().error("", errMsg, exp);
            
            // The original throwable is kept as the cause of the new TaskFault.
            throw new TaskFault(errMsg.getMessage(),exp);

        }

    }
   
   
}
