/*
 * Holds what identifies one operation within a mediation flow: the owning flow context, the
 * interface and operation names and the message exchange pattern, all set at construction and
 * returned by plain getters.
 */
package com.tibco.mediation.task.rt.internal.context.impl;

import com.tibco.amsb.core.engine.context.MessageExchangePattern;
import com.tibco.mediation.task.rt.internal.context.InternalFlowContext;
import com.tibco.mediation.task.rt.internal.context.InternalOperationContext;

public class MediationOperationContextImpl<I, U, N extends I, A extends I, S, T, X>
    implements InternalOperationContext<I, U, N, A, S, T, X>
{
    protected String mMediationInterfaceName = null;

    protected String mMediationOperationName = null;

    public MessageExchangePattern mMediationOperationMEP;

    /**
     * Back link to the flow context; task contexts follow it to reach the component name and the
     * flow properties.
     */
    protected InternalFlowContext<I, U, N, A, S, T, X> mMediationFlowCtxImpl = null;

    /**
     * Stores the references as given; none is checked for null.
     */
    public MediationOperationContextImpl(
	    InternalFlowContext<I, U, N, A, S, T, X> flowContext,
	    String mediationInterfaceName, String mediationOperationName,
	    MessageExchangePattern mediationOperationMEP)
    {
	mMediationFlowCtxImpl = flowContext;
	mMediationInterfaceName = mediationInterfaceName;
	mMediationOperationName = mediationOperationName;
	mMediationOperationMEP = mediationOperationMEP;
    }

    public InternalFlowContext<I, U, N, A, S, T, X> getFlowContext()
    {
	return mMediationFlowCtxImpl;
    }

    public String getInterfaceName()
    {
	return mMediationInterfaceName;
    }

    public String getOperationName()
    {
	return mMediationOperationName;
    }

    public MessageExchangePattern getMediationOperationMEP()
    {
	return mMediationOperationMEP;
    }

}
