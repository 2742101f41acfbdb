/*
 * Extends PathContext with the path's MediationPathType and the internal operation context it
 * belongs to.
 */
package com.tibco.mediation.task.rt.internal.context;

import com.tibco.mediation.task.rt.context.PathContext;

public interface InternalPathContext<I, U, N extends I, A extends I, S, T, X> extends PathContext {

	MediationPathType getPathType();

	InternalOperationContext<I, U, N, A, S, T, X> getOperationContext();

}
