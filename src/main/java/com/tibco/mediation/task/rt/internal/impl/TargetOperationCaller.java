package com.tibco.mediation.task.rt.internal.impl;

import com.tibco.amf.platform.runtime.extension.context.ComponentContext;
import com.tibco.amf.platform.runtime.extension.context.InvocationContext;
import com.tibco.amf.platform.runtime.extension.context.MutableRequestContext;
import com.tibco.amf.platform.runtime.extension.context.RequestContext;
import com.tibco.amf.platform.runtime.extension.support.ServiceVirtualizationHelper;
import com.tibco.amf.sca.model.extensionpoints.Wsdl11InterfaceContextParameter;
import com.tibco.amsb.core.engine.EngineLoggerUtil;
import com.tibco.amsb.core.engine.EngineMessageBundle;
import com.tibco.amsb.core.engine.context.MessageExchangePattern;
import com.tibco.amsb.core.engine.databinding.MediationListenerContext;
import com.tibco.amsb.core.engine.flow.manager.OperationNameKey;
import com.tibco.amsb.core.engine.internal.PlatformRequestMessageHolder;
import com.tibco.mediation.task.rt.fault.TaskFault;
import com.tibco.mediation.task.rt.internal.InternalExchange;
import com.tibco.mediation.task.rt.internal.context.InternalTaskContext;
import com.tibco.neo.localized.LocalizedMessage;

import java.net.URI;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.gxml.sa.GxModel;
import org.gxml.sa.GxProcessingContext;
import org.slf4j.Logger;

/**
 * This class encapsulates behavior for sending requests for any target
 * operation mediation task. It handles setting up endpoint reference before
 * sending the request.
 */
public class TargetOperationCaller<I, U, N extends I, A extends I, S, T, X> {

    /**
     * Child elements of the EPR metadata are matched only in this namespace; an element with the
     * same local name in any other namespace is ignored.
     */
    private final String EPR_NAMESPACE = "http://schemas.tibco.com/amsb/core/addressing";

    private final String EPR_ELEMENT_APPLICATION_NAME = "ApplicationName";

    private final String EPR_ELEMENT_SERVICE_NAME = "ServiceName";

    private final String EPR_ELEMENT_APPLICATION_SERVICE_URI = "ApplicationServiceURI";

    private final String EPR_ELEMENT_URI = "URI";

    
    /**
     * Set once by the constructor; used as the invoked operation name and in debug and error
     * messages.
     */
    private QName mTargetOperationQName = null;
    private String                                             mTargetReferenceName              = null;
    private MessageExchangePattern                             mTargetOperationMEP;
    private String                                             mDynamicInterfaceEPRkey           = null;
    private Logger                              mLogger                           = null;
    private InternalTaskContext<I, U, N, A, S, T, X>       mTaskContext                      = null;

    public TargetOperationCaller(final QName targetOperationQName,
            final String targetReferenceName,
            final String dynamicInterfaceEPRKey,
            final MessageExchangePattern targetOperationMEP,
            final InternalTaskContext<I, U, N, A, S, T, X> internalTaskContext) {
        mTargetOperationQName = targetOperationQName;
        mTargetReferenceName = targetReferenceName;
        // An empty key is treated like null, so only a non-empty key makes the call dynamic and
        // triggers the EPR lookup.
        if (dynamicInterfaceEPRKey != null && dynamicInterfaceEPRKey.length() > 0) {
            mDynamicInterfaceEPRkey = dynamicInterfaceEPRKey;
        } else {
            mDynamicInterfaceEPRkey = null;
        }
        mTargetOperationMEP = targetOperationMEP;
        mTaskContext = internalTaskContext;
    }

    /**
     * The constructor never sets the logger, and prepareForDynamicEPR calls it on every path. This
     * must run before either send method.
     */
    public void setMediationTaskContext(
            final InternalTaskContext<I, U, N, A, S, T, X> internalTaskContext,
            final Logger logger) {
        mLogger = logger;
        mTaskContext = internalTaskContext;
    }

    public QName getTargetOperationQName() {
        return mTargetOperationQName;
    }

    /**
     * Determines if the target operation call is a dynamic endpoint call.
     *
     * @return true if it is a dynamic EPR call, false otherwise.
     */
    boolean isTargetOperationInterfaceDynamic() {

        if (mDynamicInterfaceEPRkey == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Dynamic call to an operation on a service. The endpoint reference that is
     * used for the call takes the following precedence: <br>
     * <ol>
     * <li>Try to use the EPR associated with a request message that was received <br>
     * <li>Use the mediation task specific dynamic endpoint reference (IT IS UP
     * TO THE PLATFORM TO MAKE SURE THAT THE PERMISSION TO PERFORM THE REQUEST IS
     * ALLOWED ON THE TARGET SERVICE AND OPERATION).
     * </ol>
     * 
     * @param mediationExchange
     *            The current mediation exchange.
     * @exception TaskFault
     *                if during the process of sending there is an error.
     */
    private void prepareForDynamicEPR(
            final InternalExchange<I, U, N, A, S, T, X> mediationExchange,
            final PlatformRequestMessageHolder<I, U, N, A, S, T, X> targetOperationRequestMessage)
            throws TaskFault {
        
        InvocationContext ic = targetOperationRequestMessage.getInvocationContext(); 
        // We support the notion of a EPR set
        // from a service. This is only valid if the invocation is from 
        // a service. If the invocation context is anything other than 
        // RequestContext then we assume that the caller is not a service
        // and will not want to use the EPR if one exists.
        boolean useEPR = false;
        // When useEPR is true the dynamic lookup below is skipped and the endpoint already on the
        // request context is left untouched.
        if (ic instanceof RequestContext) {
            RequestContext rc = (RequestContext) ic;
            useEPR = mediationExchange.getMediationListenerContext()
                            .useEPR(rc);
        }
        // The dynamic lookup runs only when the incoming EPR is not used and a non-empty key was
        // configured. Otherwise only a static-send trace is written.
        if (!useEPR && mDynamicInterfaceEPRkey != null) {
            // the dynamic reference name is configured to get to
            // the epr.
            N eprNode = mediationExchange
                    .getDynamicReferenceEPR(mDynamicInterfaceEPRkey);

            // A configured key with no EPR on the exchange is fatal: it is logged, and the request
            // is never sent.
            if (eprNode == null) {
                Object[] largs = {mDynamicInterfaceEPRkey};
                LocalizedMessage errMsg = new LocalizedMessage(
                        EngineMessageBundle.ME_ENGINE_RUNTIME_EPR_NOT_FOUND, largs);
                mLogger.error("", errMsg);
                throw new TaskFault(errMsg.getMessage());
            }

            GxProcessingContext<I, U, N, A, S, T, X> pcx = mediationExchange.getXMLProcessingContext();

            GxModel<N, A, S, T> model = pcx.getModel();
            // The EPR node's first child is taken as the metadata holder; only its child elements
            // are scanned.
            N metaDataNode = model.getFirstChild(eprNode);

            Iterator<N> childNodes = model.getChildElements(
                    metaDataNode).iterator();

            String dynamicEndpoint_ApplicationName = null;
            String dynamicEndpoint_ServiceName = null;
            String dynamicEndpoint_URI = null;
            // The scan stops as soon as both ApplicationName and ServiceName are found, so URI
            // elements after them are never read. If several URI or ApplicationServiceURI elements
            // are read, the last one wins.
            while (childNodes.hasNext()
                    && (dynamicEndpoint_ApplicationName == null || dynamicEndpoint_ServiceName == null)) {
                N childNode =  childNodes.next();
                String childNodeLocalName = model.getLocalNameAsString(childNode);
                String childNodeNameSpaceURI = model.getNamespaceURIAsString(childNode);

                if (childNodeLocalName.equals(EPR_ELEMENT_APPLICATION_NAME) && childNodeNameSpaceURI.equals(EPR_NAMESPACE)) {
                    dynamicEndpoint_ApplicationName = model.getStringValue(childNode);
                } else if (childNodeLocalName.equals(EPR_ELEMENT_SERVICE_NAME) && childNodeNameSpaceURI.equals(EPR_NAMESPACE)) {
                    dynamicEndpoint_ServiceName = model.getStringValue(childNode);
                } else if (childNodeLocalName.equals(EPR_ELEMENT_APPLICATION_SERVICE_URI) && childNodeNameSpaceURI.equals(EPR_NAMESPACE)) {
                    dynamicEndpoint_URI = model.getStringValue(childNode);
                } else if (childNodeLocalName.equals(EPR_ELEMENT_URI) && childNodeNameSpaceURI.equals(EPR_NAMESPACE)) {
                    dynamicEndpoint_URI = model.getStringValue(childNode);
                }
                
            }
            URI dynamicEprURI = null;
            // The application/service tuple takes precedence over a URI even when both are
            // present. The URI is built from the component's environment name plus the two values.
            if (dynamicEndpoint_ApplicationName != null
                    && dynamicEndpoint_ServiceName != null) {
                // the EPR used a legacy tuple of application name and service
                // name.
                // If either of these were null, then the above if check would
                // fail.
                ComponentContext componentCtx = mediationExchange.getComponentContext();
                dynamicEprURI = ServiceVirtualizationHelper.createPromotedServiceURI(
                        componentCtx.getEnvironmentName(),
                        dynamicEndpoint_ApplicationName,
                        dynamicEndpoint_ServiceName);
            } else {
                // new EPR
                if (dynamicEndpoint_URI == null) {
                    // neither a tuple or full URI were found. We cannot
                    // hold a service name so we will fall over here.
                    LocalizedMessage errMsg = new LocalizedMessage(
                            EngineMessageBundle.ME_ENGINE_RUNTIME_SERVICENAME_NOT_FOUND_IN_EPR);
                    mLogger.error("", errMsg);
                    throw new TaskFault(errMsg.getMessage());
                }
                // A malformed URI string is wrapped in a TaskFault without being logged here,
                // unlike the other EPR failures.
                try {
                    dynamicEprURI = new URI(dynamicEndpoint_URI);
                } catch (Exception exp) {
                    throw new TaskFault(exp);
                }
            }

            // set the dynamic endpoint on the requestContext for the message.
            
            ((MutableRequestContext) targetOperationRequestMessage.getRequestContext())
                    .setEndpointReference(dynamicEprURI);

            // This trace runs after the endpoint is set on the request context, so it shows the
            // URI the request will carry.
            if (mLogger.isTraceEnabled()) {
                String traceMsg = EngineLoggerUtil.createTraceMsg(
                        mTaskContext.getMediationTaskId(),
                        Thread.currentThread(), this.getClass(),
                        "dynamicSend", "dynamicEprURI="
                                + dynamicEprURI.toString());
                mLogger.trace(traceMsg);
            }
        } else {
            // NO Dynamic refererence name
            if (mLogger.isTraceEnabled()) {
                String traceMsg = EngineLoggerUtil.createTraceMsg(
                        mTaskContext.getMediationTaskId(),
                        Thread.currentThread(), this.getClass(),
                        "staticSend", "");
                mLogger.trace(traceMsg);
            }
        }

        // The argument array, including the message content string, is built only when debug is
        // enabled.
        if (mLogger.isDebugEnabled()) {

            Object[] largs = {
                    mediationExchange.getComponentContext().getURI(),
                    mTargetOperationQName.getLocalPart(),
                    EngineLoggerUtil.getMessageExchangePattern(mTargetOperationMEP),
                    targetOperationRequestMessage.getRequestContext().getCorrelationID(),
                    targetOperationRequestMessage.getRequestContext().getContextID(),
                    targetOperationRequestMessage.getRequestContext().getParentContextID(),
                    Thread.currentThread().getId(),
                    targetOperationRequestMessage.getContentAsString()
            };
            LocalizedMessage debugMsg = new LocalizedMessage(
                    EngineMessageBundle.TARGET_OPERATION_REQUEST, largs);
            mLogger.debug("", debugMsg);
        }
    }

    /**
     * Sends the request for a target operation task, resolving any dynamic endpoint first.
     */
    public void sendRequestForTargetOperationMediationTask(
            final InternalExchange<I, U, N, A, S, T, X> mediationExchange,
            final InternalTaskContext<I, U, N, A, S, T, X> taskContext,
            final PlatformRequestMessageHolder<I, U, N, A, S, T, X> targetOperationRequestMessage,
            final List<Wsdl11InterfaceContextParameter> contextParameterConfigs,
            final OperationNameKey targetOperationNameKey,
            final String targetOperationLocalName) throws TaskFault {
        
        // Must come before the invoke so the endpoint reference is already on the request context.
        // A TaskFault from the EPR step means the reference is never invoked.
        prepareForDynamicEPR(mediationExchange, targetOperationRequestMessage);
        MediationListenerContext<I, U, N, A, S, T, X> mediationListenerContext = mediationExchange
                .getMediationListenerContext();

        mediationListenerContext.invokeReferenceForTargetOperationMediationTask(
                mediationExchange,
                taskContext,
                targetOperationRequestMessage,
                contextParameterConfigs,
                mTargetReferenceName, 
                mTargetOperationQName,
                targetOperationNameKey, targetOperationLocalName, mLogger);
    }

    /**
     * Performs a request to an operation .. when the response is received the executed tasks will continue.
     * 
     */
    public void sendRequestForInvokeOperationMediationTask(
            final InternalExchange<I, U, N, A, S, T, X> mediationExchange,
            final InternalTaskContext<I, U, N, A, S, T, X> taskContext,
            final PlatformRequestMessageHolder<I, U, N, A, S, T, X> targetOperationRequestMessage,
            final List<Wsdl11InterfaceContextParameter> contextParameterConfigs,
            final OperationNameKey targetOperationOutputMsgKey,
            final OperationNameKey targetOperationFaultMsgKey,
            final String operationName) throws TaskFault {

        // Same ordering rule as the target operation send: the endpoint is prepared before the
        // invoke, and an EPR fault stops the call.
        prepareForDynamicEPR(mediationExchange, targetOperationRequestMessage);

        MediationListenerContext<I, U, N, A, S, T, X> mediationListenerContext =
            mediationExchange.getMediationListenerContext();

        mediationListenerContext.invokeReferenceForInvokeOperationMediationTask(
            mediationExchange, taskContext, targetOperationRequestMessage,
             contextParameterConfigs, 
             mTargetReferenceName, mTargetOperationQName,
            targetOperationOutputMsgKey, targetOperationFaultMsgKey, operationName, mLogger);
    }


}
