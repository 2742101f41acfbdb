/*
 * Builds an XML fragment that describes where a mediation operation runs. It has a
 * MediationFlowContext root element in its own namespace and eight unqualified child elements,
 * whose text comes from the component context and the operation flow. The constructor drives a
 * GxFragmentBuilder taken from the processing context and stores the first node it collects, which
 * the package-private getter then returns. Every start call is paired with an end call in a
 * finally block, so element and document nesting is closed even if a getter throws.
 */
package com.tibco.amsb.core.engine.internal;

import com.tibco.amf.platform.runtime.extension.context.ComponentContext;
import com.tibco.amsb.core.engine.flow.manager.OperationFlow;

import org.gxml.sa.GxFragmentBuilder;
import org.gxml.sa.GxNameBridge;
import org.gxml.sa.GxProcessingContext;

public class InternalMediationFlowContextImpl<I,U,N extends I,A extends I,S,T,X> {

    private static final String ENVIRONMENT = "environment";
    private static final String NODE = "node";
    private static final String APPLICATION = "application";
    private static final String COMPONENT = "component";
    private static final String COMPONENT_URI = "componentURI";
    private static final String MEDIATION_FLOW = "mediationFlow";
    private static final String MEDIATION_INTERFACE = "mediationInterface";
    private static final String MEDIATION_OPERATION = "mediationOperation";
    private static final String MEDIATION_FLOW_CONTEXT_NS = "http://com.tibco.amsb.core.common.exchange/mediationflowcontext"; 
    private static final String MEDIATION_FLOW_CONTEXT = "MediationFlowContext";
    
    /**
     * Set once, at the end of the constructor, and not changed afterwards; read through
     * getMediationFlowContextNode.
     */
    private N mediatioFlowContextNode;
    
    /**
     * Builds the MediationFlowContext node for the given operation flow.
     */
    public InternalMediationFlowContextImpl(OperationFlow<I,U,N,A,S,T,X> operationFlow,
                                     GxProcessingContext<I, U, N, A, S, T, X> pcx) {
        
        GxFragmentBuilder<N, A, S, T> builder = pcx.newFragmentBuilder();
        GxNameBridge<S> nameBridge = pcx.getNameBridge();
                
        // Names are turned into symbols through the processing context's name bridge, because the
        // builder takes symbols rather than strings for namespaces and local names.
        S root = nameBridge.symbolize(MEDIATION_FLOW_CONTEXT);
        S ns = nameBridge.symbolize(MEDIATION_FLOW_CONTEXT_NS);
        // The empty symbol is the namespace of every child element, so only the root element is
        // qualified.
        S empty = nameBridge.empty();

        S environment = nameBridge.symbolize(ENVIRONMENT);
        S node = nameBridge.symbolize(NODE);
        S application = nameBridge.symbolize(APPLICATION);
        S component = nameBridge.symbolize(COMPONENT);
        S componentURI = nameBridge.symbolize(COMPONENT_URI);
        S flow = nameBridge.symbolize(MEDIATION_FLOW);
        S interf = nameBridge.symbolize(MEDIATION_INTERFACE);
        S operation = nameBridge.symbolize(MEDIATION_OPERATION);

        // Environment, node and application names come from this component context; the component
        // name, URI, flow, interface and operation come from the operation flow and its operation
        // context.
        ComponentContext componentCtx = operationFlow.getMediationOperationContext().getFlowContext().getComponentContext();
            
        builder.startDocument(null);
        try {
            builder.startElement(ns, root, "", null);
            try {

                builder.startElement(empty, environment, "", null);
                try {
                    // Each child follows the same start, text, end pattern with whatever its
                    // getter returns, so the order of these blocks is the order of the children in
                    // the fragment.
                    builder.text(componentCtx.getEnvironmentName());
                } finally {
                    builder.endElement();
                }

                builder.startElement(empty, node, "", null);
                try {
                    builder.text(componentCtx.getNodeName());
                } finally {
                    builder.endElement();
                }

                builder.startElement(empty, application, "", null);
                try {
                    builder.text(componentCtx.getApplicationName());
                } finally {
                    builder.endElement();
                }

                builder.startElement(empty, component, "", null);
                try {
                    builder.text(operationFlow.getMediationComponentName());
                } finally {
                    builder.endElement();
                }

                builder.startElement(empty, componentURI, "", null);
                try {
                    builder.text(operationFlow.getMediationComponentNameURI());
                } finally {
                    builder.endElement();
                }
    
                builder.startElement(empty, flow, "", null);
                try {
                    builder.text(operationFlow.getMediationOperationContext().getFlowContext().getFlowName());
                } finally {
                    builder.endElement();
                }

                builder.startElement(empty, interf, "", null);
                try {
                    builder.text(operationFlow.getMediationOperationContext().getInterfaceName());
                } finally {
                    builder.endElement();
                }

                builder.startElement(empty, operation, "", null);
                try {
                    builder.text(operationFlow.getMediationOperationContext().getOperationName());
                } finally {
                    builder.endElement();
                }

            } finally {
                // Closes the root only after all eight children are closed, which keeps them
                // nested inside it.
                builder.endElement();
            }
        } finally {
            builder.endDocument();
        }
    
        // Read only after endDocument, so the collected fragment is complete when its first node
        // is kept.
        mediatioFlowContextNode = builder.getNodes().get(0);

    }
    
    /**
     * Package-private; returns the node built in the constructor, the same object on every call.
     */
    N getMediationFlowContextNode() {
        return mediatioFlowContextNode;
    }
}
