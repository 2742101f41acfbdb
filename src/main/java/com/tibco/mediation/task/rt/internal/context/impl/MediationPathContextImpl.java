/*
 * Pairs an operation context with one mediation path type, giving task contexts the two values
 * they need to build their identity.
 */
package com.tibco.mediation.task.rt.internal.context.impl;

import com.tibco.mediation.task.rt.context.PathType;
import com.tibco.mediation.task.rt.internal.context.InternalOperationContext;
import com.tibco.mediation.task.rt.internal.context.InternalPathContext;
import com.tibco.mediation.task.rt.internal.context.MediationPathType;

public class MediationPathContextImpl<I, U, N extends I, A extends I, S, T, X>
    implements InternalPathContext<I, U, N, A, S, T, X>
{

    private MediationPathType mPathType;

    /**
     * Package-private and typed to the concrete class, yet handed out through the operation
     * context interface.
     */
    MediationOperationContextImpl<I, U, N, A, S, T, X> mOperationCtx;

    public MediationPathContextImpl(
	    MediationOperationContextImpl<I, U, N, A, S, T, X> operationCtx,
	    MediationPathType pathType)
    {
	mOperationCtx = operationCtx;
	mPathType = pathType;
    }

    public InternalOperationContext<I, U, N, A, S, T, X> getOperationContext()
    {
	return mOperationCtx;
    }

    public MediationPathType getPathType()
    {
	return mPathType;
    }

	public PathType getType() {
		// Delegates to the path type, so the public PathType value is derived rather than stored.
		return mPathType.getType();
	}
}
