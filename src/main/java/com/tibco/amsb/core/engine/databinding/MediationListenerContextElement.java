/*
 * Supplies the DOM form of the mediation listener context, so message parts, context parameters,
 * SOAP fault details and SAML assertions move through as W3C DOM Elements with no conversion. For
 * an outbound call, a reply callback is stored on the request context, and then the parts, copied
 * into an Element array, go to the reference proxy looked up by name. Replies, declared faults,
 * undeclared faults and completion go back through the service-side callback held on the inbound
 * exchange's request context. Endpoint references are rebuilt from an XML node by sorting its
 * child elements into address, reference parameters, metadata and extra elements.
 */
package com.tibco.amsb.core.engine.databinding;

import com.tibco.amf.platform.runtime.extension.context.EndpointReference;
import com.tibco.amf.platform.runtime.extension.context.InvocationContext;
import com.tibco.amf.platform.runtime.extension.context.MutableCallbackContext;
import com.tibco.amf.platform.runtime.extension.context.MutableInvocationContext;
import com.tibco.amf.platform.runtime.extension.context.MutableRequestContext;
import com.tibco.amf.platform.runtime.extension.context.RequestContext;
import com.tibco.amf.platform.runtime.extension.context.WildCardExtension;
import com.tibco.amf.platform.runtime.extension.exception.SOAPCode;
import com.tibco.amf.platform.runtime.extension.exception.SOAPDetail;
import com.tibco.amf.platform.runtime.extension.exception.SOAPException;
import com.tibco.amf.platform.runtime.extension.support.AttributedURIImpl;
import com.tibco.amf.platform.runtime.extension.support.ElementEndpointReference;
import com.tibco.amf.platform.runtime.extension.support.ElementWildcardExtension;
import com.tibco.amf.platform.runtime.extension.support.GenericBusinessInterface;
import com.tibco.amf.sca.model.extensionpoints.Wsdl11InterfaceContextParameter;
import com.tibco.amsb.core.engine.flow.manager.OperationNameKey;
import com.tibco.amsb.core.engine.internal.PlatformRequestMessageHolder;
import com.tibco.amsb.core.engine.internal.PlatformResponseMessageHolder;
import com.tibco.mediation.task.rt.context.DataBindingType;
import com.tibco.mediation.task.rt.internal.InternalExchange;
import com.tibco.mediation.task.rt.internal.context.InternalTaskContext;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.gxml.sa.GxModel;
import org.gxml.sa.GxProcessingContext;
import org.gxml.xs.SmSequenceType;
import org.opensaml.saml2.core.Assertion;
import org.osoa.sca.ServiceRuntimeException;
import org.slf4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The type arguments fix the node type to DOM Node and leave the rest as Object. The constructor
 * hands the parent the map of reference proxies keyed by name, which getReferenceProxy later
 * reads.
 */
public class MediationListenerContextElement extends MediationListenerContext<Object, Object, Node, Object, String, SmSequenceType<Object, String>, Object> {

    public MediationListenerContextElement(Map<String, GenericBusinessInterface<?>> referenceProxyMap) {
        super(referenceProxyMap);
    }

    @Override
    public void invokeReferenceForTargetOperationMediationTask(
            InternalExchange<Object, Object, Node, Object, String, SmSequenceType<Object, String>, Object> mediationExchange,
            InternalTaskContext<Object, Object, Node, Object, String, SmSequenceType<Object, String>, Object> taskContext,
            PlatformRequestMessageHolder<Object, Object, Node, Object, String, SmSequenceType<Object, String>, Object> targetOperationRequestMessage,
            List<Wsdl11InterfaceContextParameter> contextParameterConfigs,
            String referenceName, QName targetOperationQName,
            OperationNameKey targetOperationNameKey,
            String targetOperationLocalName,
            Logger logger) {
        // The callback is built from this task's context, exchange, context-parameter configs and
        // logger, plus the target operation key and local name. It is stored on the same request
        // context that invokeReference passes to the proxy, so it has to be set before the
        // reference is invoked.
        ReplyCallbackTargetOperationMediationTaskElement replyCallBack = new ReplyCallbackTargetOperationMediationTaskElement(taskContext, mediationExchange, contextParameterConfigs, logger,
            targetOperationNameKey, targetOperationLocalName);
        ((MutableRequestContext)targetOperationRequestMessage.getRequestContext()).setCallback(replyCallBack);
        invokeReference(targetOperationRequestMessage, referenceName, targetOperationQName);

    }

    @Override
    public void invokeReferenceForInvokeOperationMediationTask(
            InternalExchange<Object, Object, Node, Object, String, SmSequenceType<Object, String>, Object> mediationExchange,
            InternalTaskContext<Object, Object, Node, Object, String, SmSequenceType<Object, String>, Object> taskContext,
            PlatformRequestMessageHolder<Object, Object, Node, Object, String, SmSequenceType<Object, String>, Object> targetOperationRequestMessage,
            List<Wsdl11InterfaceContextParameter> contextParameterConfigs,
            String referenceName, QName targetOperationQName,
            OperationNameKey targetOperationOutputMsgKey,
            OperationNameKey targetOperationFaultMsgKey,
            String operationName,
            Logger logger) {
        // Same pattern as the target-operation case, except the callback also gets separate keys
        // for the output message and the fault message, and the operation name. It is stored on
        // the request context before the proxy call that carries that context.
        ReplyCallbackInvokeOperationMediationTaskElement replyCallBack = new ReplyCallbackInvokeOperationMediationTaskElement(taskContext, mediationExchange, contextParameterConfigs, logger, 
            targetOperationOutputMsgKey, targetOperationFaultMsgKey, operationName);

        ((MutableRequestContext)targetOperationRequestMessage.getRequestContext()).setCallback(replyCallBack);
        invokeReference(targetOperationRequestMessage, referenceName, targetOperationQName);
    }

    private void invokeReference(
            PlatformRequestMessageHolder<Object, Object, Node, Object, String, SmSequenceType<Object, String>, Object> targetOperationRequestMessage,
            String referenceName, QName targetOperationQName) {
        // Throws ClassCastException if the proxy registered under this name is not the DOM
        // reference proxy type. The request context passed along is the one the reply callback was
        // just stored on.
        MediationGenericBusinessInterfaceElementForReference referenceProxy = (MediationGenericBusinessInterfaceElementForReference)getReferenceProxy(referenceName);
        Element[] partsArray = convertToElementArray(targetOperationRequestMessage.getContent());
        referenceProxy.invoke(targetOperationQName, targetOperationRequestMessage.getRequestContext(), partsArray);
    }

    /**
     * Copies the parts one to one into a typed array. An empty input gives an empty array, and
     * null entries stay null. An entry that is not an Element makes System.arraycopy throw
     * ArrayStoreException, and a null input array throws NullPointerException on its length.
     */
    private Element[] convertToElementArray(Object[] partsArray) {
        Element[] elementArray  = new Element[partsArray.length];
        System.arraycopy(partsArray, 0, elementArray, 0, partsArray.length);
        return elementArray;
    }

    /**
     * Tells the engine that nodes in this context are DOM nodes.
     */
    @Override
    public DataBindingType getDataBindingType() {
        return DataBindingType.DATABINDING_DOM;
    }

    @Override
    public void sendMediationOperationReply(
            InternalExchange<Object, Object, Node, Object, String, SmSequenceType<Object, String>, Object> exchange,
            PlatformResponseMessageHolder<Object, Object, Node, Object, String, SmSequenceType<Object, String>, Object> replyMessage) {
        // The callback here is the service-side one from the inbound exchange, not the reply
        // callback set for a reference call. The reply message's own callback context is forwarded
        // unchanged.
        MediationGenericReplyCallbackInterfaceElementForService callback = (MediationGenericReplyCallbackInterfaceElementForService)exchange.getRequestContext().getCallback();
        Element[] partsArray = convertToElementArray(replyMessage.getContent());
        callback.invoke(replyMessage.getCallbackContext(), partsArray);
    }

    @Override
    public void sendMediationOperationUndeclaredFault(
            InternalExchange<Object, Object, Node, Object, String, SmSequenceType<Object, String>, Object> exchange,
            ServiceRuntimeException undeclaredExp) {
        MediationGenericReplyCallbackInterfaceElementForService callback = (MediationGenericReplyCallbackInterfaceElementForService)exchange.getRequestContext().getCallback();
        // The exception goes to onException with no message parts and no callback context.
        callback.onException(undeclaredExp);
    }

    @Override
    public void sendMediationOperationFault(
            InternalExchange<Object, Object, Node, Object, String, SmSequenceType<Object, String>, Object> exchange,
            PlatformResponseMessageHolder<Object, Object, Node, Object, String, SmSequenceType<Object, String>, Object> faultMessage) {
        // Unlike a normal reply, a fresh callback context is made from the inbound request
        // context. Only the fault name and reason are copied into it from the fault message's
        // context.
        MutableCallbackContext  callbackCtx = exchange.getRequestContext().createCallbackContext();
        callbackCtx.setFault(faultMessage.getCallbackContext().getFaultName(), faultMessage.getCallbackContext().getFaultReason());
        MediationGenericReplyCallbackInterfaceElementForService callback = (MediationGenericReplyCallbackInterfaceElementForService)exchange.getRequestContext().getCallback();
        Element[] partsArray = convertToElementArray(faultMessage.getContent());
        callback.invoke(callbackCtx, partsArray);
    }

    @Override
    public void sendMediationOperationOnCompletionMessage(
            InternalExchange<Object, Object, Node, Object, String, SmSequenceType<Object, String>, Object> exchange) {
        MediationGenericReplyCallbackInterfaceElementForService callback = (MediationGenericReplyCallbackInterfaceElementForService)exchange.getRequestContext().getCallback();
        // Completion is signalled with the inbound request context itself.
        callback.onCompletion(exchange.getRequestContext());
    }

    @Override
    public boolean useEPR(RequestContext requestContext) {
        boolean useEPR = false;
        // Gives true when any one of the three Element-form references (destination, fault, reply)
        // is set. For example, a request that carries only a reply endpoint reference still gives
        // true.
        if (requestContext.getEndpointReference(Element.class) != null ||
            requestContext.getFaultEndpointReference(Element.class) != null ||
            requestContext.getReplyEndpointReference(Element.class) != null) {
            useEPR = true;

        }
        return useEPR;
    }

    @Override
    public Node getSamlAssertionNode(
            GxProcessingContext<Object, Object, Node, Object, String, SmSequenceType<Object, String>, Object> processingContext,
            Assertion saml20Assertion) {
        // In this binding the assertion's own DOM element already is the node, so it is returned
        // without conversion.
        return saml20Assertion.getDOM();
    }

    @Override
    public void setContextParameter(MutableInvocationContext invocationContext, String paramName, Node paramValue) {
        // The value is stored under the Element class key, so getContextParameter must read it
        // back with that same class.
        invocationContext.setParameter(paramName, Element.class , paramValue);
    }

    @Override
    public EndpointReference getEndpointReferenceInstance(
            GxProcessingContext<Object, Object, Node, Object, String, SmSequenceType<Object, String>, Object> pcx,
            Node eprNode) {
        try {
            
            // Builds the reference in place and returns it only if every child element is handled
            // without an Exception.
            ElementEndpointReference epr =            new ElementEndpointReference();
            ArrayList<Element> eprElements = new ArrayList<Element>();

            // This list is attached to the reference now, and the loop below adds every child with
            // an unrecognised local name to it.
            epr.setElements(eprElements);
            Map<QName, Object> eprAttr = epr.getAttributes();
            epr.setAttributes(eprAttr);

            GxModel<Node, Object, String, SmSequenceType<Object, String>> model = pcx.getModel();
            // Only child elements are walked, in the order the model yields them. Each is matched
            // on its local name alone, so an Address element in any namespace counts.
            Iterator<Node> eprChildrenIterator = model.getChildElements(eprNode).iterator();
            while (eprChildrenIterator.hasNext()) {
                Node eprChild = eprChildrenIterator.next();
                if (model.getLocalNameAsString(eprChild).equals("Address")) {
                    String addr = model.getStringValue(eprChild);
                    // The element's text is parsed as a URI. Text such as "a b", which contains a
                    // space, throws URISyntaxException, and the catch turns that into a null
                    // result. With several Address children, setAddress is called once for each,
                    // in iteration order.
                    AttributedURIImpl uri = new AttributedURIImpl(new URI(addr), null);
                    epr.setAddress(uri);
                } else if (model.getLocalNameAsString(eprChild).equals("ReferenceParameters")) {
                    ElementWildcardExtension p = new ElementWildcardExtension();
                    Iterator<Node> refParametersIterator = model.getChildElements(eprChild).iterator();
                    ArrayList<Element> elements = new ArrayList<Element>();
                    while (refParametersIterator.hasNext()) {
                        Node refP = refParametersIterator.next();
                        // Each child is cast to Element. A child that is not one throws
                        // ClassCastException, and the whole method then returns null.
                        elements.add((Element)refP);
                    }
                    p.setElements(elements);
                    epr.setReferenceParameters((WildCardExtension) p);
                } else if (model.getLocalNameAsString(eprChild).equals("Metadata")) {
                    ElementWildcardExtension m = new ElementWildcardExtension();
                    Iterator<Node> mParametersIterator = model.getChildElements(eprChild).iterator();
                    ArrayList<Element> elements = new ArrayList<Element>();
                    while (mParametersIterator.hasNext()) {
                        Node mP = mParametersIterator.next();
                        // Same collection as for reference parameters, with the same cast and the
                        // same null result if a child is not an Element.
                        elements.add((Element)mP);
                    }
                    m.setElements(elements);
                    epr.setMetadata((WildCardExtension) m);

                } else {
                    // Children with any other local name become extra elements of the reference.
                    eprElements.add((Element)eprChild);
                }
            }

            
            return (EndpointReference)epr;



        }catch (Exception e) {
            // Any Exception while building, whether from URI parsing or a cast, gives null rather
            // than a partly built reference, so callers have to handle null.
            return null;
        }  
        
        
    }

    @Override
    public Node getContextParameter(InvocationContext invocationContext, String paramName) {
        // Reads the value stored under the Element class key by setContextParameter and returns it
        // as a Node.
        return (Node) invocationContext.getParameter(paramName, Element.class);

    }

    @Override
    public Node getSOAPDetail(SOAPException soapException) {
        // Only a detail held in Element form is returned. If the exception carries none, the
        // result is null.
        SOAPDetail<Element> elementSOAPDetail = soapException.getDetail(Element.class);
        if (elementSOAPDetail != null) {
            return (Node)elementSOAPDetail.getDetail();
        }
        return null;
    }

    @Override
    public Node convert(Element element) {
        // DOM Elements already are the node type here, so the same object is returned.
        return element;
    }

    @Override
    public Element convert(Node node) {
        // Throws ClassCastException for a Node that is not an Element, such as a text node. A null
        // input comes back as null.
        return (Element) node;
    }

    @Override
    public SOAPException createSOAPException(SOAPCode code, String[] reason, URI node, URI role, Node detail) {
        // The detail is cast to Element. A null detail gives a SOAPDetail that wraps null, and a
        // non-Element node throws ClassCastException.
        SOAPDetail<Element> elementSOAPDetail =  new SOAPDetail<Element>(Element.class, (Element)detail);
        return new SOAPException(code, reason, node, role, elementSOAPDetail);
    }

}
