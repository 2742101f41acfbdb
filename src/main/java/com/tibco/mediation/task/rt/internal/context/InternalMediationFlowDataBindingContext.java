/*
 * Subclasses implement createProcessingContext to produce a GxProcessingContext typed by the same
 * seven type parameters.
 */
package com.tibco.mediation.task.rt.internal.context;

import org.gxml.sa.GxProcessingContext;

public abstract class InternalMediationFlowDataBindingContext<I, U, N extends I, A extends I, S, T, X> {
	abstract public GxProcessingContext<I, U, N, A, S, T, X> createProcessingContext();
}
