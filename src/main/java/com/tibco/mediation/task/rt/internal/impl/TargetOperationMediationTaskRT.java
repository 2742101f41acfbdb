/*
 * Forwards the current exchange's request to one configured target operation as a mediation step.
 * initialize must run first: it builds the outbound context key, reads the interface's context
 * parameters and creates a TargetOperationCaller holding the operation name, reference name,
 * optional dynamic endpoint key and exchange pattern. execute then fetches the platform request
 * message for the operation and, when a message context exists, copies outbound context parameters
 * into its request context. It then hands the message to the caller, which chooses the endpoint
 * and invokes the reference. Any throwable along the way is logged with operation, interface and
 * component details and rethrown as a TaskFault.
 */
package com.tibco.mediation.task.rt.internal.impl;

import com.tibco.amf.platform.runtime.extension.context.ComponentContext;
import com.tibco.amf.platform.runtime.extension.context.MutableRequestContext;
import com.tibco.amf.sca.model.extensionpoints.ContextDirection;
import com.tibco.amf.sca.model.extensionpoints.Wsdl11InterfaceContextParameter;
import com.tibco.amsb.core.componentType.TargetInterface;
import com.tibco.amsb.core.componentType.Wsdl11Interface;
import com.tibco.amsb.core.engine.EngineLoggerUtil;
import com.tibco.amsb.core.engine.EngineMessageBundle;
import com.tibco.amsb.core.engine.context.ContextParameterUtil;
import com.tibco.amsb.core.engine.context.MessageExchangePattern;
import com.tibco.amsb.core.engine.flow.manager.OperationNameKey;
import com.tibco.amsb.core.engine.internal.OutboundContextKey;
import com.tibco.amsb.core.engine.internal.PlatformRequestMessageHolder;
import com.tibco.mediation.task.rt.fault.TaskFault;
import com.tibco.mediation.task.rt.fault.TaskLifeCycleFault;
import com.tibco.mediation.task.rt.internal.InternalExchange;
import com.tibco.mediation.task.rt.internal.InternalMediationTaskRT;
import com.tibco.mediation.task.rt.internal.context.InternalMessageContext;
import com.tibco.mediation.task.rt.internal.context.InternalTaskContext;
import com.tibco.neo.localized.LocalizedMessage;

import java.util.List;

import javax.xml.namespace.QName;

import org.slf4j.Logger;

public class TargetOperationMediationTaskRT<I, U, N extends I, A extends I, S, T, X>
        extends
        InternalMediationTaskRT<I, U, N, A, S, T, X> {

    public static final String             mTaskName                  = "TargetOperationMediationTaskRT";

    private OperationNameKey               mTargetOperationNameKey    = null;
    private TargetOperationCaller<I, U, N, A, S, T, X> mTargetOperationCaller     = null;
    private OutboundContextKey             mOutboundCtxKey            = null;
    private ComponentContext               mComponentContext          = null;
    /**
     * Context parameter definitions of the target interface, read once in initialize and passed
     * both to addContextParameters and to the caller on every request.
     */
    List<Wsdl11InterfaceContextParameter>          mContextParameterConfigs;
    String                                 mTargetOperationLocalName;

    

    /**
     * Must be called before execute, because execute and handleThrowable dereference the fields
     * set here without null checks.
     */
    public void
            initialize(
                    final QName targetOperationQName,
                    final ComponentContext componentContext,
                    final String targetReferenceName,
                    final OperationNameKey operationNameKey,
                    final String dynamicInterfaceEPRkey,
                    final MessageExchangePattern targetOperationMEP,
                    final TargetInterface intf,
                    final InternalTaskContext<I, U, N, A, S, T, X> internalTaskContext,
                    final Logger logger) {

        // Context and logger go on the base task first, since handleThrowable reads them back
        // through getContext and getLogger.
        setContext(internalTaskContext);
        setLogger(logger);

        mTargetOperationNameKey = operationNameKey;
        // Pairs the target interface with the operation's local name; execute uses this key to
        // find the outbound parameters node for this operation.
        mOutboundCtxKey = new OutboundContextKey(intf,
                targetOperationQName.getLocalPart());
        mComponentContext = componentContext;

        mTargetOperationCaller = new TargetOperationCaller<I, U, N, A, S, T, X>(
                targetOperationQName, targetReferenceName,
                dynamicInterfaceEPRkey, targetOperationMEP, internalTaskContext);
        // The caller's constructor leaves its logger null, and prepareForDynamicEPR calls the
        // logger on every request, so this call is required.
        mTargetOperationCaller.setMediationTaskContext(internalTaskContext,
                logger);
        
        // The cast requires the target interface to be a WSDL 1.1 interface; any other kind throws
        // ClassCastException here.
        mContextParameterConfigs = ((Wsdl11Interface)intf.getInterface())
                .getContextParameters();
        mTargetOperationLocalName = targetOperationQName.getLocalPart();

    }

    @Override
    public void destroy() throws TaskLifeCycleFault {

    }

    @Override
    public void init() throws TaskLifeCycleFault {
        super.init();
    }

    @Override
    public N
            execute(
                    final N data,
                    final InternalExchange<I, U, N, A, S, T, X> internalExchange)
                    throws TaskFault {
        try {

            // The name key selects the exchange's prepared platform request message for this
            // target operation.
            PlatformRequestMessageHolder<I, U, N, A, S, T, X> requestMessage = internalExchange
                    .getPlatformMessageForTargetOperationRequest(mTargetOperationNameKey);

            InternalMessageContext<N> messageContext = internalExchange
                    .getMessageContext();

            // With no message context, no outbound parameters are added, but the request is still
            // sent.
            if (messageContext != null) {
                MutableRequestContext requestContext = (MutableRequestContext)requestMessage.getRequestContext();

                N contextParameterNode = messageContext
                        .getOutboundParametersNode(mOutboundCtxKey);
                
                // Parameters from the outbound node are written into the request context using the
                // configured definitions, the operation name and the INPUT direction.
                ContextParameterUtil.addContextParameters(internalExchange.getXMLProcessingContext(), 
                        internalExchange
                        .getMediationListenerContext(), requestContext,
                        contextParameterNode, mContextParameterConfigs, mTargetOperationLocalName,
                        ContextDirection.INPUT);
               
            }
            // The caller first sets up the endpoint (dynamic or static), then invokes the named
            // reference through the listener context.
            mTargetOperationCaller.sendRequestForTargetOperationMediationTask(
                    internalExchange, mInternalTaskContext, requestMessage, mContextParameterConfigs,
                    mTargetOperationNameKey, mTargetOperationLocalName);

        } catch (Throwable exp) {
            // handleThrowable always throws, so the return below is reached only when the send
            // succeeded.
            handleThrowable(exp);
        }
        // The result comes back through the listener context, not as data from this method.
        return null;
    }

    /**
     * Logs the failure of the target operation call and rethrows it as a task fault.
     */
    private void handleThrowable(
            final Throwable exp) throws TaskFault {
        // The trace entry carries only the exception's toString; the full throwable goes to the
        // error log below.
        if (this.getLogger().isTraceEnabled()) {
            String traceMsg = EngineLoggerUtil.createTraceMsg(
                    mInternalTaskContext.getMediationTaskId(),
                    Thread.currentThread(), this.getClass(),
                    "handleThrowable", "Exception: " + exp.toString());
            this.getLogger().trace(traceMsg);
        }
        // Message arguments in order: target namespace, target local name, exception class, the
        // mediated interface and operation, then the component URI.
        Object[] largs = new Object[] {
                mTargetOperationCaller.getTargetOperationQName()
                        .getNamespaceURI(),
                mTargetOperationCaller.getTargetOperationQName().getLocalPart(),
                exp.getClass().getName(),
                this.getContext().getPathContext().getOperationContext()
                        .getInterfaceName(),
                this.getContext().getPathContext().getOperationContext()
                        .getOperationName(), mComponentContext.getURI() };
        LocalizedMessage errMsg = new LocalizedMessage(
                EngineMessageBundle.ME_TASK_INVOKE_TARGET_OPERATION_INVOKE_ERROR,
                largs);
        this.getLogger().error("", errMsg, exp);
        // The original throwable is kept as the cause of the TaskFault.
        throw new TaskFault(errMsg.getMessage(), exp);
    }

}
