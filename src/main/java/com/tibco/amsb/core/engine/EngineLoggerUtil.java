/*
 * Builds loggers and trace or debug message strings for the mediation engine, and looks up WSDL
 * operation, fault and message-exchange-pattern details from a port type. The getLogger and
 * createTraceMsg overloads end in a few calls into MediationUtil. Shorter overloads fill in
 * defaults, such as a null prefix or the engine trace type, and delegate to fuller ones.
 * Context-based overloads first derive a task or path id from the component, interface and
 * operation names. The WSDL helpers stand apart from the logging ones, except that
 * getWSDLOperationMEP reuses getWSDLOperationFromPortType. Every method is static, and the class
 * holds no state beyond two static string fields.
 */
package com.tibco.amsb.core.engine;

import com.tibco.amf.platform.runtime.extension.context.ComponentContext;
import com.tibco.amsb.core.componentType.MediationInterface;
import com.tibco.amsb.core.engine.context.MessageExchangePattern;
import com.tibco.amsb.core.engine.internal.MediationUtil;
import com.tibco.mediation.task.rt.internal.InternalExchange;
import com.tibco.mediation.task.rt.internal.context.InternalOperationContext;
import com.tibco.mediation.task.rt.internal.context.InternalTaskContext;
import com.tibco.mediation.task.rt.internal.context.MediationPathType;
import com.tibco.mediation.task.rt.internal.context.impl.MediationOperationContextImpl;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Fault;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.OperationType;
import javax.wsdl.PortType;
import javax.xml.namespace.QName;

import org.gxml.sa.GxProcessingContext;
import org.slf4j.Logger;

public class EngineLoggerUtil {

    public static String TOKEN_NOT_APPLICABLE = "NotApplicable";

    /**
     * Marker placed between the optional prefix and the payload by the base createTraceMsg, for
     * example "Start CDKMessage:payload".
     */
    private static String TOKEN_CDK_MESSAGE = "CDKMessage:";

    /**
     * Logger with no component, interface or operation scope: all five selectors passed to
     * MediationUtil are null.
     */
    public static Logger getLogger() {
        return MediationUtil.getLogger(null, null, null, null, null);
    }

    public static Logger getLogger(String componentName) {
        return MediationUtil.getLogger(componentName, null, null, null, null);
    }

    /**
     * mediationInterface must be non-null, since its name is read; the operation-level selectors
     * stay null.
     */
    public static Logger getLogger(String componentName, MediationInterface mediationInterface) {
        return MediationUtil.getLogger(componentName, mediationInterface.getName(), null, null, null);
    }

    /**
     * Scopes the logger to the component name read from the flow context, plus the interface and
     * operation names held by the operation context itself.
     */
    public static <I, U, N extends I, A extends I, S, T, X>
    Logger getLogger(MediationOperationContextImpl<I, U, N, A, S, T, X> operationCtx) {

        return MediationUtil.getLogger(operationCtx.getFlowContext().getComponentName(),
                                       operationCtx.getInterfaceName(),
                                       operationCtx.getOperationName(), null, null);
    }

    /**
     * Returns the path type's toString text; pathType must be non-null, which is why the
     * context-based callers check for null before calling it.
     */
    public static String getMediationPathName(MediationPathType pathType) {
        return pathType.toString();
    }

    public static <T> String createTraceMsg(
            String taskId,
            Thread  threadObject,
            Class<T> classObject,
            String methodName,
            String msgPrefix,
            String cdkMsgString,
            String  traceMsgType
    ) {
        StringBuffer traceMsg = new StringBuffer();
        if (msgPrefix != null) {
            traceMsg.append(msgPrefix + " ");
        }
        traceMsg.append(TOKEN_CDK_MESSAGE);
        traceMsg.append(cdkMsgString);

        return MediationUtil.formatTraceMsg(
                traceMsgType,
                taskId,
                threadObject,
                classObject,
                methodName,
                null,
                traceMsg.toString());
    }

    /**
     * Same as the base formatter, with the trace type fixed to MediationUtil.TRACE_MSG_ENGINE.
     */
    public static <T> String createTraceMsg(
            String taskId,
            Thread  threadObject,
            Class<T> classObject,
            String methodName,
            String msgPrefix,
            String cdkMsgString
    ) {
        return createTraceMsg(
                taskId,
                threadObject,
                classObject,
                methodName,
                msgPrefix,
                cdkMsgString,
                MediationUtil.TRACE_MSG_ENGINE);
    }

    /**
     * Shortest id-based form: no prefix and the engine trace type.
     */
    public static <T> String createTraceMsg(
            String taskId,
            Thread  threadObject,
            Class<T> classObject,
            String methodName,
            String cdkMsgString
    ) {
        return createTraceMsg(
                taskId,
                threadObject,
                classObject,
                methodName,
                null, // msgPrefix
                cdkMsgString);
    }


    /**
     * Derives the task id instead of taking it directly: the component, interface and operation
     * names, plus the path name, go to MediationUtil.createPathId. A null pathType does not fail;
     * it passes a null path name on to createPathId.
     */
    public static <I, U, N extends I, A extends I, S, T, X>
    String createTraceMsg(
            InternalOperationContext<I, U, N, A, S, T, X>   mediationOperationCtx,
            MediationPathType       pathType,
            Thread                  threadObject,
            Class                   classObject,
            String                  methodName,
            String                  msgPrefix,
            String                  cdkMsgString
    ) {

        // Stays null when no path type is given, because getMediationPathName would fail on null.
        String pathName = null;
        if (pathType != null) {
            pathName = getMediationPathName(pathType);
        }
        String taskId =
            MediationUtil.createPathId(mediationOperationCtx.getFlowContext().getComponentName(),
                                       mediationOperationCtx.getInterfaceName(),
                                       mediationOperationCtx.getOperationName(),
                                       pathName);

        return createTraceMsg(
                taskId,
                threadObject,
                classObject,
                methodName,
                msgPrefix,
                cdkMsgString);
    }

    /**
     * Context-based form without a prefix.
     */
    public static <I, U, N extends I, A extends I, S, T, X>
    String createTraceMsg(
            InternalOperationContext<I, U, N, A, S, T, X>   mediationOperationCtx,
            MediationPathType       pathType,
            Thread                  threadObject,
            Class                   classObject,
            String                  methodName,
            String                  cdkMsgString
    ) {
        return createTraceMsg(
                mediationOperationCtx,
                pathType,
                threadObject,
                classObject,
                methodName,
                null, // msgPrefix
                cdkMsgString);
    }


    /**
     * Formats the text itself instead of going through MediationUtil.formatTraceMsg, with the path
     * fixed to NA and the component URI in place of a task id. Example: class com.x.Foo, method
     * run, thread id 12, URI comp1 and message done give TRACE_MSG_ENGINE followed by "[Path: NA,
     * Method:com.x.Foo.run,  Thread:12,  Component: comp1]. done". componentCtx, threadObject and
     * classObject must be non-null.
     */
    public static <T> String createTraceMsg(
            ComponentContext componentCtx,
            Thread threadObject,
            Class<T> classObject,
            String methodName,
            String traceMsg
    ) {

        StringBuffer strBuf = new StringBuffer(
                MediationUtil.TRACE_MSG_ENGINE
                + "[Path: NA"
                + ",  Method:" + classObject.getName()+"."+methodName
                + ",  Thread:" + threadObject.getId()
                + ",  Component: "+componentCtx.getURI()+"]. "
                + traceMsg);

        return strBuf.toString();
    }


    /**
     * Builds the path id like the context-based form above, but the trace body is the exchange's
     * message data, rendered by MediationUtil.formatMessageDataForTrace with the given processing
     * context. No caller string or CDKMessage marker is added.
     */
    public static <I, U, N extends I, A extends I, S, T, X>
    String createTraceMsg(
            InternalOperationContext<I, U, N, A, S, T, X>   mediationOperationCtx,
            MediationPathType       pathType,
            Thread                  threadObject,
            Class                   classObject,
            String                  methodName,
            InternalExchange<I, U, N, A, S, T, X> exchange,
            GxProcessingContext<I, U, N, A, S, T, X> pcx
    ) {

        String pathName = null;
        if (pathType != null) {
            pathName = getMediationPathName(pathType);
        }
        String taskId =
            MediationUtil.createPathId(mediationOperationCtx.getFlowContext().getComponentName(),
                                       mediationOperationCtx.getInterfaceName(),
                                       mediationOperationCtx.getOperationName(),
                                       pathName);

        String traceMsg = MediationUtil.formatMessageDataForTrace(exchange.getMessageData(), pcx);

        return MediationUtil.formatTraceMsg(
                                            MediationUtil.TRACE_MSG_ENGINE,
                                            taskId,
                                            threadObject,
                                            classObject,
                                            methodName,
                                            null,
                                            traceMsg);
    }


    /**
     * Uses the task context's own mediation task id rather than building a path id, and traces the
     * exchange's message data in the same way as above.
     */
    public static <I, U, N extends I, A extends I, S, T, X>
    String createTraceMsg(
            InternalTaskContext<I, U, N, A, S, T, X>   mediationTaskContext,
            Thread                  threadObject,
            Class                   classObject,
            String                  methodName,
            InternalExchange<I, U, N, A, S, T, X> mediationExchange,
            GxProcessingContext<I, U, N, A, S, T, X> pcx
    ) {

        String traceMsg = MediationUtil.formatMessageDataForTrace(mediationExchange.getMessageData(), pcx);

        return MediationUtil.formatTraceMsg(
                MediationUtil.TRACE_MSG_ENGINE,
                mediationTaskContext.getMediationTaskId(),
                threadObject,
                classObject,
                methodName,
                null,
                traceMsg);
    }


    /**
     * Task-id form that passes the caller's text on unchanged, without the CDKMessage marker.
     */
    public static <I, U, N extends I, A extends I, S, T, X>
    String createTraceMsg(
            InternalTaskContext<I, U, N, A, S, T, X>   mediationTaskContext,
            Thread                  threadObject,
            Class                   classObject,
            String                  methodName,
            String                  traceMsg
    ) {
        return MediationUtil.formatTraceMsg(
                MediationUtil.TRACE_MSG_ENGINE,
                mediationTaskContext.getMediationTaskId(),
                threadObject,
                classObject,
                methodName,
                null,
                traceMsg);

    }


    /**
     * Result is MediationUtil.DEBUG_MSG_ENGINE immediately followed by debugMsg, with no
     * separator; string concatenation turns a null debugMsg into the text "null".
     */
    public static String createDebugMsg(ComponentContext componentCtx, String debugMsg) {
        StringBuffer strBuf = new StringBuffer(MediationUtil.DEBUG_MSG_ENGINE + debugMsg);

        return strBuf.toString();
    }

    /**
     * Example: prefix "Inbound request", URI comp1, operation getQuote and message "<m/>" give
     * DEBUG_MSG_ENGINE followed by "Inbound request.  Component=comp1,  Operation=getQuote,
     * Message=<m/>". A period and two spaces follow the prefix.
     */
    public static String createInboundOutboundDebugMsg(ComponentContext componentCtx,
                                    String operationName, String requestReponseMsg, String msgPrefix) {

        StringBuffer strBuf = new StringBuffer(MediationUtil.DEBUG_MSG_ENGINE + msgPrefix
                  + ".  Component=" + componentCtx.getURI()
                  +",  Operation="+ operationName
                  +",  Message="+ requestReponseMsg);

        return strBuf.toString();
    }

    /**
     * Linear scan of the port type's operations by exact, case-sensitive name. When names repeat,
     * the first match wins. When nothing matches, including for an empty operation list, null is
     * returned.
     */
    public static Operation getWSDLOperationFromPortType(PortType portType, String operationName) {
        List operationList = portType.getOperations();
        int operationListLen = operationList.size();
        Operation operation = null;

        for (int item = 0; (operation == null) && (item < operationListLen); item++) {
            if (((Operation)operationList.get(item)).getName().equals(operationName)) {
                operation = (Operation)operationList.get(item);
                break;
            }
        }

        return operation;
    }

    /**
     * Finds the named fault of the operation that uses the given message. Each fault's message
     * QName is compared by namespace URI and local part, so prefixes are ignored, and faults with
     * no message are skipped. If several faults share the message, the first in the fault map's
     * iteration order is returned; null means none matched. faultMessageQName must be non-null.
     */
    public static String getWSDLFaultNameFromFaultMessageRef(Operation operation, QName faultMessageQName) {
        Map faultMap = operation.getFaults();
        Iterator iterator = faultMap.entrySet().iterator();
        Message operationFaultMsg = null;
        QName faultMsgQName = null;

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Fault operationFault = (Fault) entry.getValue();
            operationFaultMsg = operationFault.getMessage();
            if (operationFaultMsg != null) {
                faultMsgQName = operationFaultMsg.getQName();
                if (faultMessageQName.getNamespaceURI().equals(faultMsgQName.getNamespaceURI()) &
                    faultMessageQName.getLocalPart().equals(faultMsgQName.getLocalPart())) {
                    String faultName = operationFault.getName();
                    return faultName;
                }
            }
        }

        // If Fault is not found, return null
        return null;
    }

    /**
     * Returns null when the operation is not found in the port type, which callers must tell apart
     * from UNKNOWN, meaning the operation was found but its style is not recognised.
     */
    public static MessageExchangePattern getWSDLOperationMEP(
            PortType portType,
            String operationName) {
        Operation operation = getWSDLOperationFromPortType(portType, operationName);

        if (operation != null) {
            OperationType opType = operation.getStyle();
            // WSDL 1.1 styles map one to one: one-way to IN_ONLY, request-response to IN_OUT,
            // solicit-response to OUT_IN, and notification to OUT_ONLY. Because the checks use
            // identity comparison, a null style falls through to UNKNOWN.
            if (opType == OperationType.ONE_WAY) {
                return MessageExchangePattern.IN_ONLY;
            } else if (opType == OperationType.REQUEST_RESPONSE) {
                return MessageExchangePattern.IN_OUT;
            } else if (opType == OperationType.SOLICIT_RESPONSE) {
                return MessageExchangePattern.OUT_IN;
            } else if (opType == OperationType.NOTIFICATION) {
                return MessageExchangePattern.OUT_ONLY;
            } else {
                return MessageExchangePattern.UNKNOWN;
            }
        }

        return null;
    }

    /**
     * Converts the pattern to its constant name. A null pattern, or any pattern outside the five
     * checked, gives "UNKNOWN", the same text as the UNKNOWN constant itself.
     */
    public static String getMessageExchangePattern(MessageExchangePattern msgExcPattern) {
        if (msgExcPattern == MessageExchangePattern.IN_ONLY) {
            return "IN_ONLY";
        } else if (msgExcPattern == MessageExchangePattern.IN_OUT) {
            return "IN_OUT"; 
        } else if (msgExcPattern == MessageExchangePattern.OUT_IN) {
            return "OUT_IN"; 
        } else if (msgExcPattern == MessageExchangePattern.OUT_ONLY) {
            return "OUT_ONLY"; 
        } else if (msgExcPattern == MessageExchangePattern.UNKNOWN) {
            return "UNKNOWN"; 
        }

        return "UNKNOWN";
    }

}
