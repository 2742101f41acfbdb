/*
 * Wraps an InternalMessageContextImpl as an InternalMessageContext. Both getters forward to the
 * wrapped context, while the setter discards its arguments, so holders of this view can read
 * incoming and outbound parameters but cannot replace them.
 */
package com.tibco.mediation.task.rt.context.impl;

import com.tibco.amsb.core.engine.internal.OutboundContextKey;
import com.tibco.mediation.task.rt.internal.context.InternalMessageContext;
import com.tibco.mediation.task.rt.internal.context.impl.InternalMessageContextImpl;

/**
 * Implementation of MessageContext in Mediation Task Runtime API.
 */
public class MessageContextImpl<I, U, N extends I, A extends I, S, T, X> implements InternalMessageContext<N> {

    private InternalMessageContextImpl<I, U, N, A, S, T, X> internalMsgCtx;

    /**
     * Package-private, and the context is stored without a null check, so a null one fails only at
     * the first getter call.
     */
    MessageContextImpl(InternalMessageContextImpl<I, U, N, A, S, T, X> ctx) {
        internalMsgCtx = ctx;
    }

    @Override
    public N getIncomingParametersNode() {
        return internalMsgCtx.getIncomingParametersNode();
    }

    @Override
    public N getOutboundParametersNode(OutboundContextKey outboundContextKey) {
        return internalMsgCtx.getOutboundParametersNode(outboundContextKey);
    }

    @Override
    public void setOutboundParametersNode(OutboundContextKey outboundContextKey, N paramNode) {
        // Intentionally a no-op: outbound parameters cannot be replaced through this context.
    }
}
