/*
 * Builds mediation XML documents from platform message data: the parts are placed under an element
 * named after the WSDL message, and on catch-all fault paths that element is wrapped in a faults
 * element. The same builder prepares the data for schema validation through a
 * WsdlMessageValidator. Request endpoint references are written as addressing-style elements under
 * a context-parameter element. Validation failures are turned into a SOAPException or
 * ServiceRuntimeException with a shortened message. Subclasses supply reply, fault and reference
 * invocation, and the conversion between DOM Element and node type N that the endpoint reference
 * code calls. Every builder casts its GxProcessingContext to GxProcessingContextMutable, so the
 * context passed in must be mutable.
 */
package com.tibco.amsb.core.engine.databinding;

import com.tibco.amf.platform.runtime.extension.context.EndpointReference;
import com.tibco.amf.platform.runtime.extension.context.InvocationContext;
import com.tibco.amf.platform.runtime.extension.context.MutableInvocationContext;
import com.tibco.amf.platform.runtime.extension.context.RequestContext;
import com.tibco.amf.platform.runtime.extension.context.WildCardExtension;
import com.tibco.amf.platform.runtime.extension.exception.SOAPCode;
import com.tibco.amf.platform.runtime.extension.exception.SOAPException;
import com.tibco.amf.platform.runtime.extension.support.GenericBusinessInterface;
import com.tibco.amf.sca.model.extensionpoints.Wsdl11InterfaceContextParameter;
import com.tibco.amsb.core.engine.PlatformMessageDataValidationException;
import com.tibco.amsb.core.engine.flow.manager.OperationNameKey;
import com.tibco.amsb.core.engine.internal.PlatformRequestMessageHolder;
import com.tibco.amsb.core.engine.internal.PlatformResponseMessageHolder;
import com.tibco.amsb.rt.common.WSDLMessagePartInfo;
import com.tibco.amsb.rt.common.validate.SchemaValidationException;
import com.tibco.amsb.rt.common.validate.WsdlMessageValidator;
import com.tibco.mediation.task.rt.context.DataBindingType;
import com.tibco.mediation.task.rt.internal.InternalExchange;
import com.tibco.mediation.task.rt.internal.context.InternalTaskContext;
import com.tibco.mediation.task.rt.internal.context.MediationPathType;

import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.gxml.sa.GxException;
import org.gxml.sa.GxNameBridge;
import org.gxml.sa.GxProcessingContext;
import org.gxml.sa.mutable.GxModelMutable;
import org.gxml.sa.mutable.GxProcessingContextMutable;
import org.gxml.xdm.NamespaceBinding;
import org.opensaml.saml2.core.Assertion;
import org.osoa.sca.ServiceRuntimeException;
import org.slf4j.Logger;
import org.w3c.dom.Element;

/**
 * The type parameters follow those of GxProcessingContext; N is the node type that the model
 * builds and these methods return, and both N and A extend I.
 */
public abstract class MediationListenerContext<I,U,N extends I, A extends I, S, T, X> {
	/**
	 * Reference proxies keyed by reference name; the constructor keeps the caller's map object
	 * itself, so later changes the caller makes to that map are seen by getReferenceProxy.
	 */
	final Map<String, GenericBusinessInterface<?>> mReferenceProxyMap;

    public MediationListenerContext(
    		Map<String, GenericBusinessInterface<?>> referenceProxyMap) {
        mReferenceProxyMap = referenceProxyMap;
    }

    public GenericBusinessInterface<?> getReferenceProxy(String referenceName) {
        // Map.get yields null for a reference name that has no proxy, and that null is returned
        // unchanged.
        GenericBusinessInterface<?> referenceProxy = mReferenceProxyMap.get(referenceName);
        return referenceProxy;
    }

    /**
     * Subclass hook for sending the reply of a mediation exchange; the other send and invoke
     * methods below are hooks of the same kind, and this class only declares them.
     */
    public abstract void sendMediationOperationReply(InternalExchange<I,U,N,A,S,T,X> eventContext,
            PlatformResponseMessageHolder<I,U,N,A,S,T,X> platformResponseMessageHolder);

    public abstract void sendMediationOperationUndeclaredFault(InternalExchange<I,U,N,A,S,T,X> eventContext,
            ServiceRuntimeException theUndeclaredFault);


    public abstract void sendMediationOperationFault(InternalExchange<I,U,N,A,S,T,X> eventContext,
            PlatformResponseMessageHolder<I,U,N,A,S,T,X> platformResponseMessageHolder);

    public abstract void sendMediationOperationOnCompletionMessage(InternalExchange<I,U,N,A,S,T,X> eventContext);

    public abstract void invokeReferenceForTargetOperationMediationTask(
            InternalExchange<I,U,N,A,S,T,X> eventContext,
            InternalTaskContext<I,U,N,A,S,T,X> taskContext,
            PlatformRequestMessageHolder<I,U,N,A,S,T,X> platformRequestMessageHolder,
            List<Wsdl11InterfaceContextParameter> outParams,
            String referenceName, QName targetNamespace,
            OperationNameKey replyKey,
            String targetAddress, Logger logger);

    public abstract void invokeReferenceForInvokeOperationMediationTask(
            InternalExchange<I,U,N,A,S,T,X> eventContext,
            InternalTaskContext<I,U,N,A,S,T,X> taskContext,
            PlatformRequestMessageHolder<I,U,N,A,S,T,X> platformRequestMessageHolder,
            List<Wsdl11InterfaceContextParameter> outParams,
            String referenceName, QName targetNamespace,
            OperationNameKey requestKey,
            OperationNameKey replyKey,
            String targetAddress, Logger logger);

    /**
     * Builds with no fault wrapper and with adoption on, so nodes of inputMessageData may be
     * adopted into the new document instead of copied.
     */
    public N createMediationMessageFromPlatformMessage(
    		GxProcessingContext<I, U, N, A, S, T, X> processingContext,
            N[] inputMessageData,
            QName inputWsdlMessageQName,
            WSDLMessagePartInfo[] inputWsdlMessagePartsInfo) {

        return createMediationMessageFromPlatformMessage(processingContext, inputMessageData, inputWsdlMessageQName, inputWsdlMessagePartsInfo, null, true);
    }

    /**
     * Like the overload above, but a catch-all fault path type selects the wrapper element;
     * adoption stays on.
     */
    public N createMediationMessageFromPlatformMessage(
    		GxProcessingContext<I, U, N, A, S, T, X> processingContext,
            N[] inputMessageData,
            QName inputWsdlMessageQName,
            WSDLMessagePartInfo[] inputWsdlMessagePartsInfo,
            MediationPathType faultPathType) {

        return createMediationMessageFromPlatformMessage(processingContext, inputMessageData, inputWsdlMessageQName, inputWsdlMessagePartsInfo, faultPathType, true);
    }

    /**
     * Lets the caller turn adoption off; validateMessageData passes false, so every part is built
     * with importNode.
     */
    public N createMediationMessageFromPlatformMessage(
    		GxProcessingContext<I, U, N, A, S, T, X> processingContext,
    		N[] inputMessageData,
            QName inputWsdlMessageQName,
            WSDLMessagePartInfo[] inputWsdlMessagePartsInfo,
            boolean useAdoptNode) {

        return createMediationMessageFromPlatformMessage(processingContext, inputMessageData, inputWsdlMessageQName, inputWsdlMessagePartsInfo, null, useAdoptNode);
    }

    /**
     * Returns the new document node, not the message element. Each entry of inputMessageData is
     * paired by index with wsdlMessagePartsInfo, so that array must be at least as long as the
     * data. An empty data array yields a document that holds only the message element, inside its
     * wrapper on a catch-all path.
     */
    private N createMediationMessageFromPlatformMessage(
    		GxProcessingContext<I, U, N, A, S, T, X> processingContext,
            N[] inputMessageData,
            QName wsdlMessageQName,
            WSDLMessagePartInfo[] wsdlMessagePartsInfo,
            MediationPathType faultPathType,
            boolean useAdoptNode) {

        // The cast requires a mutable processing context; any other implementation fails here with
        // ClassCastException.
        GxProcessingContextMutable<I, U, N, A, S, T, X> pcxMutable = (GxProcessingContextMutable<I, U, N, A, S, T, X>)processingContext;
        GxModelMutable<N, A, S, T> model = pcxMutable.getModel();
        GxNameBridge<S> nameBridge = pcxMutable.getNameBridge();
        // Each call starts a fresh document, so separate calls build separate trees.
        N doc = pcxMutable.newDocument();
        N root = null;
        // Both names are symbolized once and reused for the root and for every part element, so
        // the parts share the message namespace.
        S WSDL_MESSAGE_NAMESPACE = nameBridge.symbolize(wsdlMessageQName.getNamespaceURI());
        S WSDL_MESSAGE_NAME = nameBridge.symbolize(wsdlMessageQName.getLocalPart());
        // Catch-all fault paths wrap the message root in a faults element
        if (faultPathType != null) {
            // For TARGET_CATCH_ALL_FAULT_PATH the tree becomes TargetFaults containing an element
            // with the message's local name, both in the targetExceptions namespace; the WSDL
            // message namespace is not used for the root here.
            if (faultPathType.equals(MediationPathType.TARGET_CATCH_ALL_FAULT_PATH)) {
                S TARGET_EXCEPTION_WRAPPER_NS =  nameBridge.symbolize("http://schemas.tibco.com/amsb/exceptions/targetExceptions");
                root = model.createElement(doc, TARGET_EXCEPTION_WRAPPER_NS, WSDL_MESSAGE_NAME, "");
                S TARGET_EXCEPTION_WRAPPER_NAME =  nameBridge.symbolize("TargetFaults");
                N targetFaults = model.createElement(doc, TARGET_EXCEPTION_WRAPPER_NS, TARGET_EXCEPTION_WRAPPER_NAME, "");
                model.appendChild(doc, targetFaults);
                model.appendChild(targetFaults, root);
            } else if (faultPathType.equals(MediationPathType.MEDIATION_CATCH_ALL_FAULT_PATH)) {
                // For MEDIATION_CATCH_ALL_FAULT_PATH the same shape is built as MediationFaults
                // over the message local name, both in the mediationExceptions namespace.
                S MEDIATION_EXCEPTION_WRAPPER_NS =  nameBridge.symbolize("http://schemas.tibco.com/amsb/exceptions/mediationExceptions");
                root = model.createElement(doc, MEDIATION_EXCEPTION_WRAPPER_NS, WSDL_MESSAGE_NAME, "");
                S MEDIATION_EXCEPTION_WRAPPER_NAME =  nameBridge.symbolize("MediationFaults");
                N targetFaults = model.createElement(doc, MEDIATION_EXCEPTION_WRAPPER_NS, MEDIATION_EXCEPTION_WRAPPER_NAME, "");
                model.appendChild(doc, targetFaults);
                model.appendChild(targetFaults, root);
            } else {
                // Any other path type gets the plain message element, the same as a null path
                // type.
                root = model.createElement(doc, WSDL_MESSAGE_NAMESPACE, WSDL_MESSAGE_NAME, "");
                model.appendChild(doc, root);
            }
        } else {
            root = model.createElement(doc, WSDL_MESSAGE_NAMESPACE, WSDL_MESSAGE_NAME, "");
            model.appendChild(doc, root);
        }

        N wsdlMessagePart = null;
        N contentItem = null;
        // The loop bound comes from the data array, not from the part info array.
        int contentSize = inputMessageData.length;
        for (int i=0; i<contentSize; i++) {
            S WSDL_MESSAGE_PARTNAME =  nameBridge.symbolize (wsdlMessagePartsInfo[i].partName);
            // For a type part, the children and attributes of the data node go under a new element
            // named after the part. For an element part, the data node itself becomes the only
            // child of a new part element. For example, message {urn:x}Req with element part body
            // and data <order/> gives Req/body/order.
            if (wsdlMessagePartsInfo[i].isType) {
                N renamedMessagePart = RenameMessagePart(
                		model,
                        inputMessageData[i],
                        doc,
                        WSDL_MESSAGE_NAMESPACE,
                        WSDL_MESSAGE_PARTNAME,
                        useAdoptNode);
                model.appendChild(root, renamedMessagePart);
            } else {
                wsdlMessagePart = model.createElement(doc, WSDL_MESSAGE_NAMESPACE, WSDL_MESSAGE_PARTNAME, "");
                contentItem = importNodeEx(model, doc, inputMessageData[i], true, useAdoptNode);
                model.appendChild(wsdlMessagePart, contentItem);
                model.appendChild(root, wsdlMessagePart);
            }
        }

        return doc;
    }

	/**
	 * The public form always tries adoption first.
	 */
	public N importNodeEx(GxModelMutable<N, A, S, T> model, N destDoc, N nodeToBeImported,
            boolean deep) {
        return importNodeEx(model, destDoc, nodeToBeImported, deep, true);
    }

    /**
     * Null input gives null. With useAdoptNode set, adoption is tried first, and importNode is
     * used when adoption returns null or throws anything. The deep flag affects only the
     * importNode path. Without the flag a copy is always imported.
     */
    private N importNodeEx(GxModelMutable<N, A, S, T> model, N destDoc, N nodeToBeImported,
            boolean deep, boolean useAdoptNode) {

        N resultNode = null;
        if (nodeToBeImported != null) {
            if (useAdoptNode) {
                try {
                    resultNode = model.adoptNode(destDoc, nodeToBeImported);

                    // Fall back to importing when the node could not be adopted
                    if (resultNode == null) {
                        resultNode = model.importNode(destDoc, nodeToBeImported, deep);
                    }
                } catch (final Throwable e) {
                    // Adopting failed, import a copy instead
                    resultNode = model.importNode(destDoc, nodeToBeImported, deep);
                }
            } else {
                resultNode = model.importNode(destDoc, nodeToBeImported, deep);
            }
        }

        return resultNode;
    }

    /**
     * The public form with adoption on.
     */
    public N RenameMessagePart(GxModelMutable<N, A, S, T> model, N sourceMessagePart,
            N destDoc, S destMessagePartNamespace, S destMessagePartName) {

        return RenameMessagePart(model, sourceMessagePart, destDoc, destMessagePartNamespace, destMessagePartName, true);
    }

    /**
     * Creates a new element with the given name, then adopts or imports the child nodes and
     * attributes of sourceMessagePart onto it; the source element itself is not put into destDoc.
     */
    private N RenameMessagePart(GxModelMutable<N, A, S, T> model, N sourceMessagePart,
            N destDoc, S destMessagePartNamespace, S destMessagePartName, boolean useAdoptNode) {

        Map<String, S> namespaceBindingsMap = null;
        N destMessagePart = model.createElement(destDoc, destMessagePartNamespace, destMessagePartName, "");
        N contentItem = null;

        // Children are appended as they are read, so they keep their source order under the new
        // element.
        Iterator<N> iteratorChildElements = model.getChildAxis(sourceMessagePart).iterator();
        while (iteratorChildElements.hasNext()) {
            N childElement = iteratorChildElements.next();
            contentItem = importNodeEx(model, destDoc, childElement, true, useAdoptNode);
            model.appendChild(destMessagePart, contentItem);
        }

        // Attributes are imported the same way as children and then set on the new element; the
        // prefix check below reads the string value of the imported attribute.
        Iterator<N> iteratorAttributes = model.getAttributeAxis(sourceMessagePart, true).iterator();
        while (iteratorAttributes.hasNext()) {
            N attribute = iteratorAttributes.next();
            contentItem = importNodeEx(model, destDoc, attribute, true, useAdoptNode);
            model.setAttribute(destMessagePart, contentItem);


            //  Handle namespaces used in attribute values.
            //  This code figures out if the attribute being replicated contains a namespace prefix bound
            //  on the source message part. If so, it redefines it on the renamed
            //  message part.

            String attributeContent = model.getStringValue(contentItem);
            int prefixIndex = attributeContent.indexOf(':');
            if (prefixIndex > 0) {
                // The source element's namespace bindings are read once, on the first attribute
                // whose value has a colon, and the map is reused for later attributes.
                if (namespaceBindingsMap == null) {
                    namespaceBindingsMap = new HashMap<String, S>();
                    Iterator<NamespaceBinding<S>> nsBindingsIterator = model.getNamespaceBindings(sourceMessagePart).iterator();
                    while(nsBindingsIterator.hasNext()) {
                        NamespaceBinding<S> nsBinding = nsBindingsIterator.next();
                        namespaceBindingsMap.put(nsBinding.getPrefix(), nsBinding.getNamespaceURI());
                    }
                }

                String attributeContentPrefix = attributeContent.substring(0, prefixIndex);
                S attributeContentNamespace = namespaceBindingsMap.get(attributeContentPrefix);
                // An unbound prefix adds no declaration.
                if (attributeContentNamespace  != null) {
                    model.setNamespace(destMessagePart, attributeContentPrefix, attributeContentNamespace);
                }
            }
        }

        return destMessagePart;
    }

    /**
     * Returns the context-parameter element, taken as the first child element of its new document.
     * The element is named eprContextParameter, in the mediation namespace with prefix
     * 'mediation'. An invocation context that is not a RequestContext gets this element with no
     * children.
     */
    public N createEPRMessageContextNode(GxProcessingContext<I, U, N, A, S, T, X> processingContext,
    		InvocationContext invocationContext, String eprContextParameter) {
        GxProcessingContextMutable<I, U, N, A, S, T, X> pcxMutable = (GxProcessingContextMutable<I, U, N, A, S, T, X>)processingContext;
        GxModelMutable<N, A, S, T> model = pcxMutable.getModel();
        GxNameBridge<S> nameBridge = pcxMutable.getNameBridge();
        N eprDoc = pcxMutable.newDocument();
        S PARAMETER_NS = nameBridge.symbolize("http://www.tibco.com/mediation");
        String PREFIX = "mediation";

        S EPR_CONTEXT_PARAMETER = nameBridge.symbolize(eprContextParameter);

        N eprContextParameterNode =  model.createElement(eprDoc, PARAMETER_NS, EPR_CONTEXT_PARAMETER, PREFIX);

        // For a request, the children to, faultTo and replyTo are added in that order and are
        // always present; a missing endpoint reference yields an empty element from addEPRElement.
        if (invocationContext instanceof RequestContext)
        {
            RequestContext requestContext = (RequestContext) invocationContext;

            S TO =  nameBridge.symbolize("to");
            S FAULT_TO = nameBridge.symbolize("faultTo");
            S REPLY_TO = nameBridge.symbolize("replyTo");
            S MEDIATION_EPR_NS =  nameBridge.symbolize("http://schemas.tibco.com/amsb/core/addressing");
            String MEDIATION_EPR_PREFIX = "mediation";

            EndpointReference<N> toEPR = requestContext.getEndpointReference(Element.class);
            N eprToEl = addEPRElement (processingContext, eprDoc, MEDIATION_EPR_NS, TO, MEDIATION_EPR_PREFIX, toEPR);
            model.appendChild(eprContextParameterNode, eprToEl);

            EndpointReference<N> faultEPR = requestContext.getFaultEndpointReference(Element.class);
            N faultToEl = addEPRElement (processingContext, eprDoc, MEDIATION_EPR_NS, FAULT_TO, MEDIATION_EPR_PREFIX, faultEPR);
            model.appendChild(eprContextParameterNode, faultToEl);

            EndpointReference<N> replyToEPR = requestContext.getReplyEndpointReference(Element.class);
            N replyToEl = addEPRElement (processingContext, eprDoc, MEDIATION_EPR_NS, REPLY_TO, MEDIATION_EPR_PREFIX, replyToEPR);
            model.appendChild(eprContextParameterNode, replyToEl);
        }

        // The parameter element is attached to the document after its children, and then found
        // again through getFirstChildElement.
        model.appendChild(eprDoc, eprContextParameterNode);

        return model.getFirstChildElement(eprDoc);
    }

    /**
     * Builds one endpoint reference element named by ns and local. With a non-null reference, the
     * element holds the reference's own attributes, then its extension elements, then addr:Address
     * with the URI text, then addr:ReferenceParameters and addr:Metadata. The last two are added
     * even when they are empty.
     */
    private N addEPRElement (
    		GxProcessingContext<I, U, N, A, S, T, X> processingContext,
    		N eprDoc, S ns, S local,
            String prefix, EndpointReference<N> eprObject)
    {
    	GxProcessingContextMutable<I, U, N, A, S, T, X> pcxMutable = (GxProcessingContextMutable<I, U, N, A, S, T, X>)processingContext;
        GxModelMutable<N, A, S, T> model = pcxMutable.getModel();
        GxNameBridge<S> nameBridge = pcxMutable.getNameBridge();
        S ADDRESSING_NS = nameBridge.symbolize("http://www.w3.org/2005/08/addressing");
        String ADDRESSING_PREFIX = "addr";
        S ADDRESS = nameBridge.symbolize("Address");
        S REF = nameBridge.symbolize("ReferenceParameters");
        S METADATA = nameBridge.symbolize("Metadata");
        S NAME_NAMESPACE, NAME_LOCALPART;
        Set<QName> names;
        // The element is created before the null check, so a null reference still returns an
        // empty, named element.
        N eprEl = model.createElement(eprDoc, ns, local, prefix);

        if (eprObject != null)
        {
            Map<QName, Object> eprAttributes = eprObject.getAttributes();
            if (eprAttributes != null)
            {
                names = eprAttributes.keySet();
                for (QName name : names)
                {
                    NAME_NAMESPACE = nameBridge.symbolize(name.getNamespaceURI());
                    NAME_LOCALPART = nameBridge.symbolize(name.getLocalPart());
                    // Attributes are written with an empty prefix and the value's toString, so a
                    // null attribute value here throws NullPointerException.
                    model.setAttribute(eprEl, NAME_NAMESPACE, NAME_LOCALPART, "", eprAttributes.get(name).toString());
                }
            }

            List<N> elements = eprObject.getElements();
            N importedEl;

            if (elements != null)
            {
                for (N e : elements)
                {
                    // Each extension element is cast to a DOM Element, turned into a model node by
                    // the subclass's convert, then adopted or imported into eprDoc.
                    importedEl = importNodeEx(model, eprDoc, convert((Element) e), true);
                    model.appendChild(eprEl, importedEl);
                }
            }

            N addrEl = model.createElement(eprDoc, ADDRESSING_NS, ADDRESS, ADDRESSING_PREFIX);
            // getAddress() and its URI are read with no null check, so a non-null reference must
            // carry an address.
            String toEPRURI = eprObject.getAddress().getURI().toString();
            N toEPRURITextEl = model.createText(eprDoc, toEPRURI);
            model.appendChild(addrEl, toEPRURITextEl);
            model.appendChild(eprEl, addrEl);

            // Ref params

            N refEl = model.createElement(eprDoc, ADDRESSING_NS, REF, ADDRESSING_PREFIX);
            WildCardExtension<N> refParameters = eprObject.getReferenceParameters();

            // Reference parameters carry attributes and elements the same way as the reference
            // itself: attributes first, then the converted elements.
            if (refParameters != null)
            {
                List<N> refElements = refParameters.getElements();
                Map<QName, Object> refAttributes = refParameters.getAttributes();
                if (refAttributes != null)
                {
                    Set<QName> refAttrName = refAttributes.keySet();
                    for (QName name : refAttrName)
                    {
                        NAME_NAMESPACE = nameBridge.symbolize(name.getNamespaceURI());
                        NAME_LOCALPART = nameBridge.symbolize(name.getLocalPart());
                        model.setAttribute(refEl, NAME_NAMESPACE, NAME_LOCALPART, "", refAttributes.get(name).toString());
                    }
                }

                if (refElements != null)
                {
                    for (N e : refElements)
                    {
                        importedEl = importNodeEx(model, eprDoc, convert((Element) e), true);
                        model.appendChild(refEl, importedEl);
                    }
                }
            }

            model.appendChild(eprEl, refEl);

            // Metadata

            N mEl = model.createElement(eprDoc, ADDRESSING_NS, METADATA, ADDRESSING_PREFIX);
            // Metadata follows the same steps as the reference parameters, using its own
            // addr:Metadata element.
            WildCardExtension<N> metadata = eprObject.getMetadata();

            if (metadata != null)
            {
                List<N> mElements = metadata.getElements();
                Map<QName, Object> mAttributes = metadata.getAttributes();
                if (mAttributes != null)
                {
                    Set<QName> mAttrName = mAttributes.keySet();
                    for (QName name : mAttrName)
                    {
                        NAME_NAMESPACE = nameBridge.symbolize(name.getNamespaceURI());
                        NAME_LOCALPART = nameBridge.symbolize(name.getLocalPart());
                        model.setAttribute(mEl, NAME_NAMESPACE, NAME_LOCALPART, "", mAttributes.get(name).toString());
                    }
                }

                if (mElements != null)
                {
                    for (N e : mElements)
                    {
                        importedEl = importNodeEx(model, eprDoc, convert((Element) e), true);
                        model.appendChild(mEl, importedEl);
                    }
                }
            }

            model.appendChild(eprEl, mEl);
        }

        return eprEl;
    }

    /**
     * Builds the message document with adoption off, so the nodes of inputMessageData are only
     * copied, then hands it to the validator. Every failure, unchecked ones included, comes out as
     * PlatformMessageDataValidationException.
     */
    public void validateMessageData(
    		GxProcessingContext<I, U, N, A, S, T, X> processingContext,
            N[] inputMessageData,
            QName inputWsdlMessageQName,
            WSDLMessagePartInfo[] inputWsdlMessagePartsInfo,
            WsdlMessageValidator<I, U, N, A, S, T, X> validator) throws PlatformMessageDataValidationException {
        // Check that schema data is valid
        if (null == inputMessageData) {
            // A null array is rejected before the builder runs, because the builder reads the
            // array length.
            throw new PlatformMessageDataValidationException("Input Message Data is null");
        } else {
            // Prepare the platform input message data for validation
            N mediationMessage = createMediationMessageFromPlatformMessage(processingContext, inputMessageData, inputWsdlMessageQName, inputWsdlMessagePartsInfo, false);

            try {
                validator.validateMessageData(mediationMessage, inputWsdlMessagePartsInfo);
            } catch (SchemaValidationException schemaValidationExp) {
                // Only the message text of the cause is passed on; the exception object itself is
                // not given to the new exception.
                throw new PlatformMessageDataValidationException(schemaValidationExp.getMessage());
            } catch (GxException gxExp) {
                throw new PlatformMessageDataValidationException(gxExp.getMessage());
            } catch (Throwable e) {
                // Any other error means the message data could not be validated
                throw new PlatformMessageDataValidationException(e.getMessage() != null ? e.getMessage() : e.toString());
            }
        }
    }

    /**
     * Shortens engineErrorMessage and uses it as the only reason of a SOAPException built by the
     * subclass, with no fault code, URIs or detail.
     */
    public SOAPException createSOAPExceptionFromPlatformMessageDataValidationException (
            PlatformMessageDataValidationException validationExp,
            String engineErrorMessage
            ) {
        String engineErrorMessageSimple = "Invalid Message Data";

        try {
            // Simplify the engine error message so it is more readable on the web service client side
            // If the error message follows this format:
            // /RequestProcessTask/assign/copy[1]/from/literal. Unexpected element, found: {http://www.w3.org/2001/XMLSchema}element, expected: {http://www.w3.org/2001/XMLSchema}note
            // Then convert the error message to this:
            // /RequestProcessTask/assign: Unexpected element, found: {http://www.w3.org/2001/XMLSchema}element, expected: {http://www.w3.org/2001/XMLSchema}note
            // The path ends before its first indexed step, and the text follows the first ". ".

            String[] engineErrorMessageSplit = engineErrorMessage.split("(/[^/.]*\\[[^.]*)?\\. ", 2);

            // Example with no indexed step: 'Value missing. Check input' does not match the
            // bracket group, so it splits at the first '. ' into 'Value missing: Check input'. If
            // there is no '. ' at all, the split has one element and the generic 'Invalid Message
            // Data' stays. A null message throws inside the try and also leaves the generic text.
            if (engineErrorMessageSplit.length >= 2) {
                engineErrorMessageSimple = engineErrorMessageSplit[0].trim() + ": " + engineErrorMessageSplit[1].trim();
            }
        } catch (Throwable e) {
        }

        String[] reason = {engineErrorMessageSimple};
        SOAPException se = createSOAPException(null, reason, null, null, null);
        return  se;
    }

    /**
     * Applies the same shortening as the SOAPException variant and returns the result as a
     * ServiceRuntimeException with that text.
     */
    public ServiceRuntimeException createServiceRuntimeExceptionFromPlatformMessageDataValidationException (
            PlatformMessageDataValidationException validationExp,
            String engineErrorMessage) {
        String engineErrorMessageSimple = "Invalid Message Data";

        try {
            // Simplify the engine error message so it is more readable on the web service client side
            // If the error message follows this format:
            // /RequestProcessTask/assign/copy[1]/from/literal. Unexpected element, found: {http://www.w3.org/2001/XMLSchema}element, expected: {http://www.w3.org/2001/XMLSchema}note
            // Then convert the error message to this:
            // /RequestProcessTask/assign: Unexpected element, found: {http://www.w3.org/2001/XMLSchema}element, expected: {http://www.w3.org/2001/XMLSchema}note
            // The path ends before its first indexed step, and the text follows the first ". ".

            String[] engineErrorMessageSplit = engineErrorMessage.split("(/[^/.]*\\[[^.]*)?\\. ", 2);

            // With a limit of 2 the split never yields more than two pieces, so any later '. '
            // stays inside the second half.
            if (engineErrorMessageSplit.length >= 2) {
                engineErrorMessageSimple = engineErrorMessageSplit[0].trim() + ": " + engineErrorMessageSplit[1].trim();
            }
        } catch (Throwable e) {
        }

        return new ServiceRuntimeException(engineErrorMessageSimple);
    }

    /**
     * Identifies which data binding the subclass implements; each abstract member below is
     * supplied per binding.
     */
    public abstract DataBindingType getDataBindingType();
    public abstract boolean useEPR(RequestContext rc);
    public abstract N getSamlAssertionNode(GxProcessingContext<I, U, N, A, S, T, X> processingContext, Assertion a);
    public abstract void setContextParameter(MutableInvocationContext ic, String paramName, N p);
    public abstract N getContextParameter(InvocationContext ic, String paramName);
    public abstract EndpointReference<N> getEndpointReferenceInstance(GxProcessingContext<I, U, N, A, S, T, X> processingContext, N root);
    public abstract N getSOAPDetail(SOAPException se);
    /**
     * createSOAPExceptionFromPlatformMessageDataValidationException calls this with only the
     * reason array filled and every other argument null.
     */
    public abstract SOAPException createSOAPException(SOAPCode faultCode, String[] reason, URI req, URI upg, N detail);
    /**
     * addEPRElement calls this for every extension, reference-parameter and metadata element of an
     * endpoint reference before importing it.
     */
    public abstract N convert(Element root);
    public abstract Element convert(N root);
}
