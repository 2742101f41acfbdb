/*
 * Turns the outcome of a target operation, called from a mediation task, into routing calls on
 * that task's exchange. The platform calls invoke with a reply that is either a declared fault or
 * a normal reply, calls onException when the call chain throws, and calls onCompletion when the
 * call ends without a message. The exchange, task context, fault and output keys, and context
 * parameter configs are captured once by the constructor and shared by all three entry points.
 * Each entry point creates a fresh MediationPathStatus and passes it on to the exchange. Every
 * routing choice follows one rule: tasks on a mediation fault or catch-all fault path go to the
 * exchange's "InMediationFaultPath" handlers with a TaskFault, while other tasks get a transfer
 * exception or a normal response call.
 */
package com.tibco.mediation.task.rt.internal.extension;

import com.tibco.amf.platform.runtime.extension.context.CallbackContext;
import com.tibco.amf.platform.runtime.extension.context.RequestContext;
import com.tibco.amf.platform.runtime.extension.exception.SOAPException;
import com.tibco.amf.platform.runtime.extension.support.GenericReplyCallback;
import com.tibco.amf.sca.model.extensionpoints.ContextDirection;
import com.tibco.amf.sca.model.extensionpoints.Wsdl11InterfaceContextParameter;
import com.tibco.amsb.core.engine.EngineLoggerUtil;
import com.tibco.amsb.core.engine.EngineMessageBundle;
import com.tibco.amsb.core.engine.MediationEngineException;
import com.tibco.amsb.core.engine.PlatformMessageDataValidationException;
import com.tibco.amsb.core.engine.flow.manager.MediationTaskOutputDataError;
import com.tibco.amsb.core.engine.flow.manager.OperationNameKey;
import com.tibco.amsb.core.engine.internal.PlatformResponseMessageHolder;
import com.tibco.amsb.core.engine.processor.MediationMessageImpl;
import com.tibco.amsb.core.engine.processor.MediationPathStatus;
import com.tibco.amsb.core.engine.processor.MediationPathTransferException;
import com.tibco.mediation.task.rt.fault.TaskFault;
import com.tibco.mediation.task.rt.internal.InternalExchange;
import com.tibco.mediation.task.rt.internal.context.InternalTaskContext;
import com.tibco.mediation.task.rt.internal.context.MediationPathType;
import com.tibco.mediation.task.rt.internal.context.impl.InternalMessageContextImpl;
import com.tibco.neo.localized.LocalizedMessage;

import java.util.List;

import javax.xml.namespace.QName;

import org.osoa.sca.ServiceRuntimeException;
import org.slf4j.Logger;

/**
 * ReplyCallbackInvokeOperationMediationTask implements GenericReplyCallback
 * for the reply of a target operation invoked by a mediation task.
 * I, U, N, A, S, T, X are the abstract type system types and M is the type
 * of the reply message.
 */
public abstract class ReplyCallbackInvokeOperationMediationTask<I, U, N extends I, A extends I, S, T, X, M>
        implements GenericReplyCallback<M> {
    /**
     * The logger of the mediation task
     */
    Logger mLogger;

    /**
     * The operation name
     */
    String mOperationName;

    /**
     * Exchange for the current mediation task calling the target operation.
     */
    InternalExchange<I, U, N, A, S, T, X> mExchange;

    /**
     * Internal mediation task context.
     */
    InternalTaskContext<I, U, N, A, S, T, X> mInternalTaskContext;

    /**
     * The mediation target operation output message key
     */
    OperationNameKey mTargetOperationOutputKey;

    /**
     * The mediation target operation fault message key
     */
    OperationNameKey mTargetOperationFaultKey;

    /**
     * List of configured context parameter information
     */
    List<Wsdl11InterfaceContextParameter> mCtxParameterConfigs;

    /**
     * Initialize the ReplyCallback instance.
     * 
     * @param taskContext              the internal task context of the mediation task
     * @param exchange                 the exchange instance of the mediation task
     * @param configs                  the configured context parameter config
     * @param logger                   the logger instance of the mediation task
     * @param targetOperationOutputKey the output message key of the target operation
     * @param targetOperationFaultKey  the fault message key of the target operation
     * @param operationName            the operation name
     */
    protected ReplyCallbackInvokeOperationMediationTask(final InternalTaskContext<I, U, N, A, S, T, X> taskContext,
            final InternalExchange<I, U, N, A, S, T, X> exchange, final List<Wsdl11InterfaceContextParameter> configs,
            final Logger logger, final OperationNameKey targetOperationOutputKey,
            final OperationNameKey targetOperationFaultKey, final String operationName) {

        // Stores the references as given; the configs list is not copied, so later changes to it
        // by the caller are seen when message contexts are built.
        this.mExchange = exchange;
        mLogger = logger;
        mInternalTaskContext = taskContext;
        mTargetOperationOutputKey = targetOperationOutputKey;
        mTargetOperationFaultKey = targetOperationFaultKey;
        mCtxParameterConfigs = configs;
        mOperationName = operationName;
    }

    /**
     * Invoked when a reply message from the target operation is received.
     * 
     * @param callbackContext context information related to callback.
     * @param replyMessage represents the object containing the reply message, an array of Object.
     */
    @Override
    public void invoke(CallbackContext callbackContext, M replyMessage) {
        // A new status per callback, so no state carries over between replies handled by the same
        // instance.
        MediationPathStatus mediationPathStatus = new MediationPathStatus();
        // Unchecked cast: the platform passes the reply as an array, and N[] erases to an Object
        // array, so a reply that is not an array fails here with a ClassCastException.
        final N[] messageN = (N[]) replyMessage;
        // The holder binds the reply nodes to the callback context and the exchange's XML
        // processing context, and both handlers below read content and fault details through it.
        final PlatformResponseMessageHolder<I, U, N, A, S, T, X> responseMsgHolder = 
                                                      new PlatformResponseMessageHolder<I, U, N, A, S, T, X>(
                                                          messageN,
                                                          callbackContext,
                                                          mExchange.getXMLProcessingContext());
        // The fault flag on the callback context alone decides the handler; the same status object
        // goes to whichever handler runs.
        if (responseMsgHolder.getCallbackContext().isFault()) {

            handleFaultFromTargetOperation(callbackContext, responseMsgHolder, mediationPathStatus);

        } else {

            handleReplyFromTargetOperation(callbackContext, responseMsgHolder, mediationPathStatus);

        }
    }

    /**
     * Called by the invoke method.
     * 
     * @param callbackContext context information related to callback.
     * @param responseMsgHolder  the response message holder object.
     */
    void handleFaultFromTargetOperation(final CallbackContext callbackContext,
            final PlatformResponseMessageHolder<I, U, N, A, S, T, X> responseMsgHolder,
            final MediationPathStatus mediationPathStatus) {

        /* Handle fault received from the target operation */
        String faultNameStr = "UnDeclaredFault";
        // Fault names are reduced to a flat string used in logs and in the fault-path error
        // message.
        final QName faultQName = responseMsgHolder.getCallbackContext().getFaultName();
        // Without a fault QName the name stays "UnDeclaredFault".
        if (faultQName != null) {
            // Joins namespace and local part with a dot, so a QName with namespace "urn:orders"
            // and local part "BadItem" gives "urn:orders.BadItem".
            faultNameStr = new StringBuilder(faultQName.getNamespaceURI()).append(".").append(faultQName.getLocalPart()).toString();
        }

        // The argument array, including the serialized reply content, is only built when debug
        // logging is on, so the serialization cost is skipped otherwise.
        if (mLogger.isDebugEnabled()) {
            /*
             * Debug message for operation declared fault message.
             * Start debug block
             */
            final Object[] largs = {mExchange.getComponentContext().getURI(),
                                    callbackContext.getOperationName().getLocalPart(),
                                    callbackContext.getRequestContext().getCorrelationID(),
                                    callbackContext.getRequestContext().getContextID(),
                                    callbackContext.getRequestContext().getParentContextID(),
                                    Thread.currentThread().getId(),
                                    responseMsgHolder.getContentAsString()};
            // Arguments are, in order: component URI, operation local name, correlation ID,
            // context ID, parent context ID, thread ID and the fault content.
            final LocalizedMessage debugMsg = new LocalizedMessage(
                    EngineMessageBundle.TARGET_OPERATION_DECLARED_FAULT,
                    largs);
            mLogger.debug("", debugMsg);
            // Trace output sits inside the debug check, so tracing shows only when debug is also
            // enabled.
            if (mLogger.isTraceEnabled()) {
                // With fault name "urn:orders.BadItem" the prefix reads "ReceivedFault:
                // FaultName=urn:orders.BadItem,  FaultReason=<reason>, ".
                final String msgPrefix = new StringBuilder("ReceivedFault: FaultName=").append(faultNameStr).append(
                        ",  FaultReason=").append(responseMsgHolder.getCallbackContext().getFaultReason()).append(", ").toString();
                // The trace line is tagged with the mediation task ID and the current thread, so
                // concurrent replies can be told apart.
                final String traceMsg = EngineLoggerUtil.createTraceMsg(mInternalTaskContext.getMediationTaskId(),
                                    Thread.currentThread(),
                                    this.getClass(),
                                    "handleReplyFromTargetOperation",
                                    msgPrefix,
                                    responseMsgHolder.getContentAsString());
                mLogger.trace(traceMsg);
            }
            /*
             * Debug message for operation declared fault message.
             * End debug block
             */
        }
        // A FAULT-direction context built from the callback context and the configured context
        // parameters; only the non-fault-path branch below uses it.
        final InternalMessageContextImpl<I, U, N, A, S, T, X> ctx =
                new InternalMessageContextImpl<I, U, N, A, S, T, X>(
                                                             responseMsgHolder.getCallbackContext(),
                                                             mCtxParameterConfigs,
                                                             ContextDirection.FAULT,
                                                             mOperationName,
                                                             mExchange.getXMLProcessingContext(),
                                                             mExchange.getMediationListenerContext());

        // Outside a fault path, the fault is passed on as a transfer exception carrying the reply,
        // its context and the fault key, so the flow can handle the declared fault.
        if (MediationPathType.MEDIATION_FAULT_PATH != mInternalTaskContext.getPathContext().getPathType()
                && MediationPathType.MEDIATION_CATCH_ALL_FAULT_PATH != mInternalTaskContext.getPathContext().getPathType()) {
            
            // The fault message key tells the exchange which target-operation fault the holder
            // carries.
            mExchange.handleFaultFromInvokeOperationMediationTask(mediationPathStatus,
                                    new MediationPathTransferException(responseMsgHolder, ctx, mTargetOperationFaultKey));

        } else {

            // Inside a fault or catch-all fault path the fault is not passed on; it is logged and
            // reported as a TaskFault. Arguments are fault name, task name, path type, interface
            // name, operation name and component URI.
            final Object[] largs = {faultNameStr,
                    mInternalTaskContext.getTaskConfiguration().getName(),
                    mInternalTaskContext.getPathContext().getType().toString(),
                    mInternalTaskContext.getPathContext().getOperationContext().getInterfaceName(),
                    mInternalTaskContext.getPathContext().getOperationContext().getOperationName(),
                    mInternalTaskContext.getPathContext().getOperationContext().getFlowContext().getComponentNameURI()};
            final LocalizedMessage errMsg =
                    new LocalizedMessage(
                            EngineMessageBundle.ME_TASK_INVOKEOPERATION_RECEIVED_FAULT_ERROR,
                            largs);
            // Logged at error level before the handoff, so the fault is recorded whatever the
            // exchange then does with it.
            mLogger.error("", errMsg);
            // Only the localized text goes into the TaskFault; the reply content is not attached.
            mExchange.handleFaultFromInvokeOperationMediationTaskInMediationFaultPath(mediationPathStatus,
                                    new TaskFault(errMsg.getMessage()));

        }
    }

    /**
     * Called by the invoke method.
     * 
     * @param callbackContext context information related to callback.
     * @param responseMsgHolder  the response message holder object.
     */
    void handleReplyFromTargetOperation(final CallbackContext callbackContext, final PlatformResponseMessageHolder<I, U, N, A, S, T, X> responseMsgHolder, final MediationPathStatus mediationPathStatus) {

        // Same debug and trace pattern as the fault handler, with a response message key and a
        // plain "ReceivedReply: " prefix.
        if (mLogger.isDebugEnabled()) {
            /*
             * Debug message for operation response message.
             * Start debug block
             */
            final Object[] largs = {mExchange.getComponentContext().getURI(),
                                    callbackContext.getOperationName().getLocalPart(),
                                    callbackContext.getRequestContext().getCorrelationID(),
                                    callbackContext.getRequestContext().getContextID(),
                                    callbackContext.getRequestContext().getParentContextID(),
                                    Thread.currentThread().getId(),
                                    responseMsgHolder.getContentAsString()};
            // Arguments match the fault handler's order, ending with the serialized reply content.
            final LocalizedMessage debugMsg = new LocalizedMessage(
                    EngineMessageBundle.TARGET_OPERATION_RESPONSE,
                    largs);
            mLogger.debug("", debugMsg);
            if (mLogger.isTraceEnabled()) {
                final String traceMsg = EngineLoggerUtil.createTraceMsg(mInternalTaskContext.getMediationTaskId(),
                        Thread.currentThread(),
                        this.getClass(),
                        "handleReplyFromTargetOperation",
                        "ReceivedReply: ",
                        responseMsgHolder.getContentAsString());
                mLogger.trace(traceMsg);
            }
            /*
             * Debug message for operation response message.
             * End debug block
             */
        }
        // Validation, conversion and context setup share one try block, so a failure in any of
        // them skips storing the task data and the response routing.
        try {
            // Validation runs only when the flow context enables it; the reply is then checked
            // against the target output message QName and part names found through the output key.
            if (mExchange.getOperationFlow().getOperationContext().getFlowContext().validateMessageData()) {
                // A failed check throws PlatformMessageDataValidationException, which is handled
                // by the first catch below.
                mExchange.getMediationListenerContext().validateMessageData(
                        mExchange.getXMLProcessingContext(),
                        responseMsgHolder.getContent(),
                        mExchange.getOperationFlow().getTargetOperationOutputMessageQName(mTargetOperationOutputKey),
                        mExchange.getOperationFlow().getTargetOperationOutputPartsName(mTargetOperationOutputKey),
                        mExchange.getWSDLMessageValidator());
            }
            // Converts the platform reply into the target operation's output mediation message;
            // its data node can be null, which is handled as an output data error below.
            final N replyNode = mExchange.platformMessageToTargetOperationOutputMediationMessage(responseMsgHolder, mTargetOperationOutputKey).getData();
            // OUTPUT-direction context over the reply's callback context, used to extract the
            // configured context parameters from the reply.
            final InternalMessageContextImpl<I, U, N, A, S, T, X> ctx =
                    new InternalMessageContextImpl<I, U, N, A, S, T, X>(responseMsgHolder.getCallbackContext(),
                            mCtxParameterConfigs,
                            ContextDirection.OUTPUT,
                            mOperationName,
                            mExchange.getXMLProcessingContext(),
                            mExchange.getMediationListenerContext());
            // The parameters node is read only after initialize has run on this context.
            ctx.initialize();
            final N replyMessageContext = ctx.getIncomingParametersNode();
            // A missing reply node is treated as a task output data error, not as a declared
            // fault.
            if (replyNode == null) {
                // Arguments are task name, readable path name, service interface name, mediation
                // operation name and component URI.
                final Object[] largs = {mInternalTaskContext.getTaskName(),
                        EngineLoggerUtil.getMediationPathName(mExchange.getMediationPathType()),
                        mExchange.getOperationFlow().getServiceInterfaceName(),
                        mExchange.getOperationFlow().getMediationOperationName(),
                        mExchange.getOperationFlow().getMediationComponentNameURI()};
                final LocalizedMessage errMsg =
                        new LocalizedMessage(
                                EngineMessageBundle.ME_TASK_RUNTIME_OUTPUT_DATA_ERROR,
                                largs);
                // Logged before routing so the error is recorded on both branches.
                mLogger.error("", errMsg);
                // Same path rule: outside fault paths the error goes on as a
                // MediationTaskOutputDataError, inside them as a TaskFault.
                if (MediationPathType.MEDIATION_FAULT_PATH != mInternalTaskContext.getPathContext().getPathType()
                        && MediationPathType.MEDIATION_CATCH_ALL_FAULT_PATH != mInternalTaskContext.getPathContext().getPathType()) {
                    mExchange.handleFaultFromInvokeOperationMediationTask(mediationPathStatus, new MediationTaskOutputDataError(errMsg.getMessage()));
                } else {
                    mExchange.handleFaultFromInvokeOperationMediationTaskInMediationFaultPath(mediationPathStatus, new TaskFault(errMsg.getMessage()));
                }
            } else {
                // The reply is stored under the task name, and its context parameters under the
                // task name plus "_MessageContext"; a task named "Invoke1" yields "Invoke1" and
                // "Invoke1_MessageContext".
                mExchange.setTaskContributedData(mInternalTaskContext.getTaskName(), replyNode);
                // Both entries are stored before the response handler runs, so later steps of the
                // flow can read them.
                mExchange.setTaskContributedData(mInternalTaskContext.getTaskName() + "_" + "MessageContext", replyMessageContext);
                // A normal reply resumes the flow through the response handler that matches the
                // path type.
                if (MediationPathType.MEDIATION_FAULT_PATH != mInternalTaskContext.getPathContext().getPathType()
                        && MediationPathType.MEDIATION_CATCH_ALL_FAULT_PATH != mInternalTaskContext.getPathContext().getPathType()) {
                    mExchange.handleResponseFromInvokeOperationMediationTask(mediationPathStatus);
                } else {
                    mExchange.handleResponseFromInvokeOperationMediationTaskInMediationFaultPath(mediationPathStatus);
                }
            }
        } catch (final PlatformMessageDataValidationException validationExp) {
            // Validation failures bypass the path rule and the status object; arguments are
            // interface name, operation name, component URI and the validation message.
            final Object[] largs = {mExchange.getOperationFlow().getServiceInterfaceName(),
                    mExchange.getOperationFlow().getMediationOperationName(),
                    mExchange.getOperationFlow().getMediationComponentNameURI(),
                    validationExp.getMessage()};
            final LocalizedMessage errMsg =
                    new LocalizedMessage(EngineMessageBundle.ME_ENGINE_INVALID_TARGET_OPERATION_RESPONSE,
                            largs);
            // The validation exception is logged with the error so its stack trace is kept.
            mLogger.error("", errMsg, validationExp);
            // The platform validation error is turned into a ServiceRuntimeException whose key is
            // the same message-bundle entry used for the log.
            final ServiceRuntimeException sre =
                    mExchange.getMediationListenerContext().createServiceRuntimeExceptionFromPlatformMessageDataValidationException(
                            validationExp, EngineMessageBundle.ME_ENGINE_INVALID_TARGET_OPERATION_RESPONSE.toString());
            // Sends an undeclared fault for the mediation operation on this exchange directly,
            // whatever the path type.
            mExchange.getMediationListenerContext().sendMediationOperationUndeclaredFault(mExchange, sre);
        } catch (final MediationEngineException exp) {
            // Engine exceptions from validation or conversion follow the same path rule as the
            // routing points above.
            if (MediationPathType.MEDIATION_FAULT_PATH != mInternalTaskContext.getPathContext().getPathType()
                    && MediationPathType.MEDIATION_CATCH_ALL_FAULT_PATH != mInternalTaskContext.getPathContext().getPathType()) {
                // Outside fault paths the engine exception itself is the fault passed to the
                // exchange.
                mExchange.handleFaultFromInvokeOperationMediationTask(mediationPathStatus, exp);
            } else {
                // Inside fault paths the engine exception is passed unchanged, not wrapped in a
                // TaskFault as the other fault-path errors are.
                mExchange.handleFaultFromInvokeOperationMediationTaskInMediationFaultPath(mediationPathStatus, exp);
            }
        }
    }

    /**
     * Invoked when an exception is generated during the invocation chain.
     * 
     * @param sre represents ServiceRuntimeException. 
     */
    @Override
    public void onException(ServiceRuntimeException sre) {
        // This entry has no callback context, so correlation and context IDs are taken from the
        // exchange's request context instead.
        final MediationPathStatus mediationPathStatus = new MediationPathStatus();

        // Debug arguments match invoke's layout, with the stored operation name and the exception
        // text in place of the reply content.
        if (mLogger.isDebugEnabled()) {
            /*
             * Debug message for operation undeclared fault message.
             * Start debug block
             */
            final Object[] largs = {mExchange.getComponentContext().getURI(),
                                    this.mOperationName,
                                    mExchange.getRequestContext().getCorrelationID(),
                                    mExchange.getRequestContext().getContextID(),
                                    mExchange.getRequestContext().getParentContextID(),
                                    Thread.currentThread().getId(),
                                    sre.toString()};
            // Logged under the undeclared-fault message key, since no declared fault reply was
            // received.
            final LocalizedMessage debugMsg = new LocalizedMessage(
                    EngineMessageBundle.TARGET_OPERATION_UNDECLARED_FAULT,
                    largs);
            mLogger.debug("", debugMsg);
            /*
             * Debug message for operation undeclared fault message.
             * End debug block
             */
        }

        // Outside fault paths the exception becomes a fault mediation message and a transfer
        // exception under the fault key, so the flow can handle it like a declared fault.
        if (MediationPathType.MEDIATION_FAULT_PATH != mInternalTaskContext.getPathContext().getPathType()
                && MediationPathType.MEDIATION_CATCH_ALL_FAULT_PATH != mInternalTaskContext.getPathContext().getPathType()) {
            // Build a fault mediation message from the SOAPException (the exception itself or its cause) if there is one
            if (sre instanceof SOAPException) {

                // Case one: the exception is itself a SOAPException, so its fault details build
                // the context and the message.
                InternalMessageContextImpl<I, U, N, A, S, T, X> ctx;
                // The cast is safe because the instanceof check above has just passed.
                final SOAPException soape = (SOAPException) sre;
                // FAULT-direction context built from the SOAP fault and the configured context
                // parameters.
                ctx =
                        new InternalMessageContextImpl<I, U, N, A, S, T, X>(
                                                   soape,
                                                   mCtxParameterConfigs,
                                                   ContextDirection.FAULT,
                                                   mOperationName,
                                                   mExchange.getXMLProcessingContext(),
                                                   mExchange.getMediationListenerContext());
                // The mediation message wraps the SOAP fault together with its context.
                final MediationMessageImpl<I, U, N, A, S, T, X> mediationMsg =
                        new MediationMessageImpl<I, U, N, A, S, T, X>(
                                                             soape,
                                                             ctx,
                                                             mExchange.getXMLProcessingContext(),
                                                             mExchange.getMediationListenerContext());
                // Only the first reason string becomes the transfer exception's message; an empty
                // reason array would throw here.
                final String[] reason = soape.getReason();
                mExchange.handleFaultFromInvokeOperationMediationTask(mediationPathStatus,
                        new MediationPathTransferException(reason[0], mediationMsg, mTargetOperationFaultKey));
            } else if (sre.getCause() instanceof SOAPException) {
                // Case two: a SOAPException wrapped as the cause is unwrapped and treated exactly
                // like case one.
                InternalMessageContextImpl<I, U, N, A, S, T, X> ctx;
                // The cause, not the wrapper, supplies the fault details.
                final SOAPException soape = (SOAPException) sre.getCause();
                ctx =
                        new InternalMessageContextImpl<I, U, N, A, S, T, X>(
                                                   soape,
                                                   mCtxParameterConfigs,
                                                   ContextDirection.FAULT,
                                                   mOperationName,
                                                   mExchange.getXMLProcessingContext(),
                                                   mExchange.getMediationListenerContext());
                // As in case one, the first reason string becomes the exception message.
                final String[] reason = soape.getReason();
                final MediationMessageImpl<I, U, N, A, S, T, X> mediationMsg =
                        new MediationMessageImpl<I, U, N, A, S, T, X>(
                                                             soape,
                                                             ctx,
                                                             mExchange.getXMLProcessingContext(),
                                                             mExchange.getMediationListenerContext());
                mExchange.handleFaultFromInvokeOperationMediationTask(mediationPathStatus,
                        new MediationPathTransferException(reason[0], mediationMsg, mTargetOperationFaultKey));
            } else {
                // Case three: no SOAP fault is found, so the context has no fault source.
                InternalMessageContextImpl<I, U, N, A, S, T, X> ctx;
                // The cast on null picks the constructor overload that takes a SOAPException.
                ctx =
                        new InternalMessageContextImpl<I, U, N, A, S, T, X>(
                                                              (SOAPException) null,
                                                              mCtxParameterConfigs,
                                                              ContextDirection.FAULT,
                                                              mOperationName,
                                                              mExchange.getXMLProcessingContext(),
                                                              mExchange.getMediationListenerContext());
                // The message is built from the ServiceRuntimeException itself, since no SOAP
                // fault is found.
                final MediationMessageImpl<I, U, N, A, S, T, X> mediationMsg =
                        new MediationMessageImpl<I, U, N, A, S, T, X>(
                                                             sre,
                                                             ctx,
                                                             mExchange.getXMLProcessingContext(),
                                                             mExchange.getMediationListenerContext());
                // With no reason strings, the exception's toString text becomes the transfer
                // exception's message.
                mExchange.handleFaultFromInvokeOperationMediationTask(mediationPathStatus,
                        new MediationPathTransferException(sre.toString(), mediationMsg, mTargetOperationFaultKey));
            }

        } else {
            // Inside fault paths each case becomes a TaskFault with an invoke-error message; the
            // three cases differ only in which exception is named and attached.
            if (sre instanceof SOAPException) {

                // Arguments are the exception class name, task name, path type, interface name,
                // operation name and component URI.
                final Object[] largs = {sre.getClass().getName(),
                        mInternalTaskContext.getTaskConfiguration().getName(),
                        mInternalTaskContext.getPathContext().getType().toString(),
                        mInternalTaskContext.getPathContext().getOperationContext().getInterfaceName(),
                        mInternalTaskContext.getPathContext().getOperationContext().getOperationName(),
                        mInternalTaskContext.getPathContext().getOperationContext().getFlowContext().getComponentNameURI()};
                // Unlike the declared-fault handler, this message is not logged before the
                // handoff.
                final LocalizedMessage errMsg = new LocalizedMessage(EngineMessageBundle.ME_TASK_INVOKEOPERATION_INVOKE_ERROR, largs);
                // The original exception is attached as the TaskFault's cause.
                mExchange.handleFaultFromInvokeOperationMediationTaskInMediationFaultPath(mediationPathStatus, new TaskFault(errMsg.getMessage(), sre));

            } else if (sre.getCause() instanceof SOAPException) {

                // The wrapped SOAP fault is unwrapped, so its class name appears in the message
                // and it becomes the TaskFault's cause in place of the wrapper.
                final SOAPException exp = (SOAPException) sre.getCause();
                // The cause's class name leads the arguments, in the same order as the other two
                // cases.
                final Object[] largs = {exp.getClass().getName(),
                        mInternalTaskContext.getTaskConfiguration().getName(),
                        mInternalTaskContext.getPathContext().getType().toString(),
                        mInternalTaskContext.getPathContext().getOperationContext().getInterfaceName(),
                        mInternalTaskContext.getPathContext().getOperationContext().getOperationName(),
                        mInternalTaskContext.getPathContext().getOperationContext().getFlowContext().getComponentNameURI()};
                // Same message key as the other two fault-path cases.
                final LocalizedMessage errMsg = new LocalizedMessage(EngineMessageBundle.ME_TASK_INVOKEOPERATION_INVOKE_ERROR, largs);
                // The unwrapped cause, not the outer exception, is attached to the TaskFault.
                mExchange.handleFaultFromInvokeOperationMediationTaskInMediationFaultPath(mediationPathStatus, new TaskFault(errMsg.getMessage(), exp));

            } else {

                // Neither the exception nor its cause is a SOAPException, so the outer exception
                // is named and attached.
                final Object[] largs = {sre.getClass().getName(),
                        mInternalTaskContext.getTaskConfiguration().getName(),
                        mInternalTaskContext.getPathContext().getType().toString(),
                        mInternalTaskContext.getPathContext().getOperationContext().getInterfaceName(),
                        mInternalTaskContext.getPathContext().getOperationContext().getOperationName(),
                        mInternalTaskContext.getPathContext().getOperationContext().getFlowContext().getComponentNameURI()};
                // Same message key as the other two fault-path cases.
                final LocalizedMessage errMsg = new LocalizedMessage(EngineMessageBundle.ME_TASK_INVOKEOPERATION_INVOKE_ERROR, largs);
                // The outer ServiceRuntimeException is attached as the TaskFault's cause.
                mExchange.handleFaultFromInvokeOperationMediationTaskInMediationFaultPath(mediationPathStatus, new TaskFault(errMsg.getMessage(), sre));

            }

        }

    }

    /**
     * Invoked when the target operation invocation completes.
     *
     * @param requestCtx Request context where the call completes. 
     */
    public void onCompletion(final RequestContext requestCtx) {

        // Completion carries no message, so a fresh status is the only state passed on.
        final MediationPathStatus mediationPathStatus = new MediationPathStatus();
        // Same path rule as the reply handling: the response handler is picked by whether the task
        // runs on a fault or catch-all fault path.
        if (MediationPathType.MEDIATION_FAULT_PATH != mInternalTaskContext.getPathContext().getPathType()
                && MediationPathType.MEDIATION_CATCH_ALL_FAULT_PATH != mInternalTaskContext.getPathContext().getPathType()) {
            // Resumes a normal path without storing any task data, unlike a reply with content.
            mExchange.handleResponseFromInvokeOperationMediationTask(mediationPathStatus);
        } else {
            // Inside a fault or catch-all fault path, the fault-path variant of the response
            // handler resumes the flow.
            mExchange.handleResponseFromInvokeOperationMediationTaskInMediationFaultPath(mediationPathStatus);
        }
    }

}
