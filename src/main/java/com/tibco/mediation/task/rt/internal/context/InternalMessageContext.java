package com.tibco.mediation.task.rt.internal.context;

import com.tibco.amsb.core.engine.internal.OutboundContextKey;

/**
 * Internal API representing the MessageContext in a mediation exchange.
 */
public interface InternalMessageContext<N> {

    /**
     * @return the incoming parameters node
     */
    public N getIncomingParametersNode();

    /**
     * @return the outbound parameters node for the given key
     */
    public N getOutboundParametersNode(OutboundContextKey outboundContextKey);

    /**
     * Sets the outbound parameters node for the given key. It can also be
     * used to replace the current parameters
     */
    public void setOutboundParametersNode(final OutboundContextKey outboundContextKey, final N outboundContextParamsNode);

}
