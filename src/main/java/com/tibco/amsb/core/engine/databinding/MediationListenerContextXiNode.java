/*
 * Supplies the mediation listener context for the XiNode data model, while the platform side still
 * trades in DOM Elements. Values that cross that line (context parameters, SAML assertions, SOAP
 * fault details, endpoint reference nodes) pass through one DataModelConverter held per instance,
 * which turns Element into XiNode and back, with null passed through as null. Message parts are
 * already XiNodes and are only copied into a typed array for the reference proxy or the service
 * reply callback. A reply callback is registered on the request context before each outbound call.
 * Endpoint references are built by handing the node, in DOM form, to the DOM binding's builder.
 */
package com.tibco.amsb.core.engine.databinding;

import com.tibco.amf.platform.runtime.extension.context.EndpointReference;
import com.tibco.amf.platform.runtime.extension.context.InvocationContext;
import com.tibco.amf.platform.runtime.extension.context.MutableCallbackContext;
import com.tibco.amf.platform.runtime.extension.context.MutableInvocationContext;
import com.tibco.amf.platform.runtime.extension.context.MutableRequestContext;
import com.tibco.amf.platform.runtime.extension.context.RequestContext;
import com.tibco.amf.platform.runtime.extension.exception.SOAPCode;
import com.tibco.amf.platform.runtime.extension.exception.SOAPDetail;
import com.tibco.amf.platform.runtime.extension.exception.SOAPException;
import com.tibco.amf.platform.runtime.extension.support.GenericBusinessInterface;
import com.tibco.amf.sca.model.extensionpoints.Wsdl11InterfaceContextParameter;
import com.tibco.amsb.core.engine.flow.manager.OperationNameKey;
import com.tibco.amsb.core.engine.internal.PlatformRequestMessageHolder;
import com.tibco.amsb.core.engine.internal.PlatformResponseMessageHolder;
import com.tibco.amx.gxml.databinding.converters.DataModelConverter;
import com.tibco.amx.gxml.databinding.converters.IDataModelConverter;
import com.tibco.mediation.task.rt.context.DataBindingType;
import com.tibco.mediation.task.rt.internal.InternalExchange;
import com.tibco.mediation.task.rt.internal.context.InternalTaskContext;
import com.tibco.xml.data.primitive.XmlAtomicValue;
import com.tibco.xml.data.primitive.XmlItem;
import com.tibco.xml.data.primitive.XmlSequence;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmSequenceType;

import java.net.URI;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.gxml.sa.GxProcessingContext;
import org.opensaml.saml2.core.Assertion;
import org.osoa.sca.ServiceRuntimeException;
import org.slf4j.Logger;
import org.w3c.dom.Element;

/**
 * The type arguments bind items, nodes, atomic values and sequences to the XiNode data model
 * types.
 */
public class MediationListenerContextXiNode extends MediationListenerContext<XmlItem, XiNode, XiNode, XmlAtomicValue, String, SmSequenceType, XmlSequence> {

    /**
     * One converter serves both directions. The two convert methods cast its result to the type
     * they expect.
     */
    private IDataModelConverter mDOMToXiNodeConverter = new DataModelConverter();

    public MediationListenerContextXiNode(Map<String, GenericBusinessInterface<?>> referenceProxyMap) {
        super(referenceProxyMap);
    }

    @Override
    public void invokeReferenceForTargetOperationMediationTask(
            InternalExchange<XmlItem, XiNode, XiNode, XmlAtomicValue, String, SmSequenceType, XmlSequence> mediationExchange,
            InternalTaskContext<XmlItem, XiNode, XiNode, XmlAtomicValue, String, SmSequenceType, XmlSequence> taskContext,
            PlatformRequestMessageHolder<XmlItem, XiNode, XiNode, XmlAtomicValue, String, SmSequenceType, XmlSequence> targetOperationRequestMessage,
            List<Wsdl11InterfaceContextParameter> contextParameterConfigs,
            String referenceName, QName targetOperationQName,
            OperationNameKey targetOperationNameKey,
            String targetOperationLocalName,
            Logger logger) {
        // The callback is built from this task's context, exchange, configs and logger and stored
        // on the request context that invokeReference passes on. It therefore has to be set before
        // the proxy call.
        ReplyCallbackTargetOperationMediationTaskXiNode replyCallBack = new ReplyCallbackTargetOperationMediationTaskXiNode(taskContext, mediationExchange, contextParameterConfigs, logger,
            targetOperationNameKey, targetOperationLocalName);
        ((MutableRequestContext)targetOperationRequestMessage.getRequestContext()).setCallback(replyCallBack);
        invokeReference(targetOperationRequestMessage, referenceName, targetOperationQName);
    }

    @Override
    public void invokeReferenceForInvokeOperationMediationTask(
            InternalExchange<XmlItem, XiNode, XiNode, XmlAtomicValue, String, SmSequenceType, XmlSequence> mediationExchange,
            InternalTaskContext<XmlItem, XiNode, XiNode, XmlAtomicValue, String, SmSequenceType, XmlSequence> taskContext,
            PlatformRequestMessageHolder<XmlItem, XiNode, XiNode, XmlAtomicValue, String, SmSequenceType, XmlSequence> targetOperationRequestMessage,
            List<Wsdl11InterfaceContextParameter> contextParameterConfigs,
            String referenceName, QName targetOperationQName,
            OperationNameKey targetOperationOutputMsgKey,
            OperationNameKey targetOperationFaultMsgKey,
            String operationName,
            Logger logger) {
        // Like the target-operation case, but the callback gets separate output and fault message
        // keys and the operation name.
        ReplyCallbackInvokeOperationMediationTaskXiNode replyCallBack = new ReplyCallbackInvokeOperationMediationTaskXiNode(taskContext, mediationExchange, contextParameterConfigs, logger, 
            targetOperationOutputMsgKey, targetOperationFaultMsgKey, operationName);
        ((MutableRequestContext)targetOperationRequestMessage.getRequestContext()).setCallback(replyCallBack);
        invokeReference(targetOperationRequestMessage, referenceName, targetOperationQName);
    }

    private void invokeReference(
            PlatformRequestMessageHolder<XmlItem, XiNode, XiNode, XmlAtomicValue, String, SmSequenceType, XmlSequence> targetOperationRequestMessage,
            String referenceName, QName targetOperationQName) {
        // Throws ClassCastException if the proxy under this name is not the XiNode reference proxy
        // type.
        MediationGenericBusinessInterfaceXiNodeForReference referenceProxy = (MediationGenericBusinessInterfaceXiNodeForReference)getReferenceProxy(referenceName);
        XiNode[] partsArray = convertToXiNodeArray(targetOperationRequestMessage.getContent());
        referenceProxy.invoke(targetOperationQName, targetOperationRequestMessage.getRequestContext(), partsArray);
    }

    /**
     * A plain one-to-one copy with no data model conversion. An entry that is not an XiNode throws
     * ArrayStoreException, and an empty input gives an empty array.
     */
    private XiNode[] convertToXiNodeArray(Object[] partsArray) {
        XiNode[] xiNodeArray  = new XiNode[partsArray.length];
        System.arraycopy(partsArray, 0, xiNodeArray, 0, partsArray.length);
        return xiNodeArray;
    }

    @Override
    public DataBindingType getDataBindingType() {
        return DataBindingType.DATABINDING_XINODE;
    }

    @Override
    public void sendMediationOperationReply(
            InternalExchange<XmlItem, XiNode, XiNode, XmlAtomicValue, String, SmSequenceType, XmlSequence> exchange,
            PlatformResponseMessageHolder<XmlItem, XiNode, XiNode, XmlAtomicValue, String, SmSequenceType, XmlSequence> replyMessage) {
        // The parts stay XiNodes here, and the reply message's callback context is forwarded
        // unchanged to the inbound exchange's service callback.
        MediationGenericReplyCallbackInterfaceXiNodeForService callback = (MediationGenericReplyCallbackInterfaceXiNodeForService)exchange.getRequestContext().getCallback();
        XiNode[] partsArray = convertToXiNodeArray(replyMessage.getContent());
        callback.invoke(replyMessage.getCallbackContext(), partsArray);
    }

    @Override
    public void sendMediationOperationUndeclaredFault(
            InternalExchange<XmlItem, XiNode, XiNode, XmlAtomicValue, String, SmSequenceType, XmlSequence> exchange,
            ServiceRuntimeException undeclaredExp) {
        MediationGenericReplyCallbackInterfaceXiNodeForService callback = (MediationGenericReplyCallbackInterfaceXiNodeForService)exchange.getRequestContext().getCallback();
        callback.onException(undeclaredExp);
    }

    @Override
    public void sendMediationOperationFault(
            InternalExchange<XmlItem, XiNode, XiNode, XmlAtomicValue, String, SmSequenceType, XmlSequence> exchange,
            PlatformResponseMessageHolder<XmlItem, XiNode, XiNode, XmlAtomicValue, String, SmSequenceType, XmlSequence> faultMessage) {
        // A fresh callback context from the inbound request context gets only the fault name and
        // reason copied from the fault message.
        MutableCallbackContext callbackCtx = exchange.getRequestContext().createCallbackContext();
        callbackCtx.setFault(faultMessage.getCallbackContext().getFaultName(), faultMessage.getCallbackContext().getFaultReason());
        MediationGenericReplyCallbackInterfaceXiNodeForService callback = (MediationGenericReplyCallbackInterfaceXiNodeForService)exchange.getRequestContext().getCallback();
        XiNode[] partsArray = convertToXiNodeArray(faultMessage.getContent());
        callback.invoke(callbackCtx, partsArray);
    }

    @Override
    public void sendMediationOperationOnCompletionMessage(
            InternalExchange<XmlItem, XiNode, XiNode, XmlAtomicValue, String, SmSequenceType, XmlSequence> exchange) {
        MediationGenericReplyCallbackInterfaceXiNodeForService callback = (MediationGenericReplyCallbackInterfaceXiNodeForService)exchange.getRequestContext().getCallback();
        // Completion is signalled with the inbound request context itself.
        callback.onCompletion(exchange.getRequestContext());
    }

    @Override
    public boolean useEPR(RequestContext requestContext) {
        boolean useEPR = false;
        // Runs the same test as the DOM binding, on the Element form of the destination, fault and
        // reply references. Any one being set gives true.
        if (requestContext.getEndpointReference(Element.class) != null ||
            requestContext.getFaultEndpointReference(Element.class) != null ||
            requestContext.getReplyEndpointReference(Element.class) != null) {
            useEPR = true;

        }
        return useEPR;
    }

    @Override
    public XiNode getSamlAssertionNode(
            GxProcessingContext<XmlItem, XiNode, XiNode, XmlAtomicValue, String, SmSequenceType, XmlSequence> processingContext,
            Assertion saml20Assertion) {
        // The assertion is exposed as a DOM element, so it is converted to an XiNode before being
        // returned.
        Element domAssertion = saml20Assertion.getDOM();
        return convert(domAssertion);
    }

    @Override
    public void setContextParameter(MutableInvocationContext invocationContext, String paramName, XiNode paramValue) {
        // A null value converts to null rather than failing, and that null is what reaches
        // setParameter under the Element class key.
        Element elementParamValue = convert(paramValue);
        invocationContext.setParameter(paramName, Element.class, elementParamValue);
    }

    /**
     * Each call creates a fresh DOM listener context over the same proxy map and a fresh DOM
     * processing context. The result is whatever the DOM builder returns, including null when
     * building fails.
     */
    @Override
    public EndpointReference<XiNode> getEndpointReferenceInstance(
            GxProcessingContext<XmlItem, XiNode, XiNode, XmlAtomicValue, String, SmSequenceType, XmlSequence> pcx,
            XiNode eprNode) {
        // Built from the node's DOM form, as the DOM binding builds it
        return new MediationListenerContextElement(mReferenceProxyMap).getEndpointReferenceInstance(
                new DOMGxApplicationImpl().newProcessingContext(), convert(eprNode));
    }

    @Override
    public XiNode getContextParameter(InvocationContext invocationContext, String paramName) {
        // The parameter is read in Element form. If getParameter gives null, convert returns null
        // instead of failing.
        Element paramValue = invocationContext.getParameter(paramName, Element.class);
        return convert(paramValue);
    }

    @Override
    public XiNode getSOAPDetail(SOAPException soapException) {
        // Only an Element-form detail is looked for, and it is converted to an XiNode. No such
        // detail gives null.
        SOAPDetail<Element> elementSOAPDetail = soapException.getDetail(Element.class);
        if (elementSOAPDetail != null) {
            return convert(elementSOAPDetail.getDetail());
        }
        return null;
    }

    @Override
    public XiNode convert(Element element) {
        // Null passes through as null. Otherwise the converter's result is cast to XiNode, so a
        // result of any other type throws ClassCastException.
        if (element != null) {
            return (XiNode) mDOMToXiNodeConverter.convert(element);
        } else {
            return null;
        }
    }

    @Override
    public Element convert(XiNode node) {
        // Null passes through as null. Otherwise the converter's result is cast to Element, so a
        // result that is not an Element throws ClassCastException.
        if (node != null) {
            return (Element) mDOMToXiNodeConverter.convert(node);
        } else {
            return null;
        }
    }

    @Override
    public SOAPException createSOAPException(SOAPCode code, String[] reason, URI node, URI role, XiNode detail) {
        // The XiNode detail is turned into a DOM Element before wrapping, because the SOAPDetail
        // built here is typed on Element. A null detail becomes a null Element.
        Element elementDetail = convert(detail);
        SOAPDetail<Element> elementSOAPDetail =  new SOAPDetail<Element>(Element.class, elementDetail);
        return new SOAPException(code, reason, node, role, elementSOAPDetail);
    }

}
