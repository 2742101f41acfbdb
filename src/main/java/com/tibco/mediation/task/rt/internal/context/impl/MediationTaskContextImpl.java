/*
 * Builds the context of one task on one mediation path. From the path context it takes the
 * operation context and path type, composes a task id from component, interface, operation, path
 * type and task name, and keeps a map of XML processing contexts per data binding type. Property
 * reads are forwarded through the operation context to the flow context's snapshot.
 */
package com.tibco.mediation.task.rt.internal.context.impl;

import com.tibco.amsb.core.engine.internal.MediationUtil;
import com.tibco.amsb.core.mediationextmodel.MediationTask;
import com.tibco.mediation.task.rt.context.DataBindingType;
import com.tibco.mediation.task.rt.internal.context.InternalOperationContext;
import com.tibco.mediation.task.rt.internal.context.InternalPathContext;
import com.tibco.mediation.task.rt.internal.context.InternalTaskContext;
import com.tibco.mediation.task.rt.internal.context.MediationPathType;

import java.util.Map;

import org.gxml.sa.GxProcessingContext;

public class MediationTaskContextImpl<I, U, N extends I, A extends I, S, T, X>
    implements InternalTaskContext<I, U, N, A, S, T, X>
{

    private MediationTask mMediationTaskCfg = null;

    private InternalOperationContext<I, U, N, A, S, T, X> mMediationOperationContextImpl = null;

    private MediationPathType mMediationPathType;

    private String mTaskId;

    /**
     * Supplied by the caller and returned as stored; a binding type with no entry yields null.
     */
    private Map<DataBindingType, GxProcessingContext<I, U, N, A, S, T, X>> mXMLProcessingContextMap;

    private InternalPathContext<I, U, N, A, S, T, X> mPathContext;

    public MediationTaskContextImpl(MediationTask mediationTaskCfg,
	    InternalPathContext<I, U, N, A, S, T, X> pathContext,
	    Map<DataBindingType, GxProcessingContext<I, U, N, A, S, T, X>> pcxMap)
    {

	mMediationTaskCfg = mediationTaskCfg;
	// The constructor needs a path context whose operation context and flow context are set,
	// because createTaskId reads the component name through them.
	mMediationOperationContextImpl = pathContext.getOperationContext();
	mMediationPathType = pathContext.getPathType();
	mTaskId = createTaskId(pathContext.getOperationContext(),
		pathContext.getPathType(), mediationTaskCfg.getName());
	mXMLProcessingContextMap = pcxMap;
	mPathContext = pathContext;
    }

    private String createTaskId(
	    InternalOperationContext<I, U, N, A, S, T, X> mediationOperationCtx,
	    MediationPathType pathType, String taskName)
    {

	String pathId = MediationUtil.createPathId(mediationOperationCtx
		.getFlowContext().getComponentName(), mediationOperationCtx
		.getInterfaceName(), mediationOperationCtx.getOperationName(),
		pathType.toString());

	// The task id is the path id followed by a dot and the task name, e.g. path id P and task Log
	// give P.Log.
	String taskId = new StringBuilder().append(pathId).append(".")
		.append(taskName).toString();

	return taskId;
    }

    public InternalOperationContext<I, U, N, A, S, T, X> getOperationContext()
    {
	return mMediationOperationContextImpl;
    }

    public MediationPathType getMediationPathType()
    {
	return mMediationPathType;
    }

    public String getTaskName()
    {
	return mMediationTaskCfg.getName();
    }

    public String getMediationTaskId()
    {
	return mTaskId;
    }

    public MediationTask getTaskConfiguration()
    {
	return mMediationTaskCfg;
    }

    public InternalPathContext<I, U, N, A, S, T, X> getPathContext()
    {
	return mPathContext;
    }

    public GxProcessingContext<I, U, N, A, S, T, X> getXMLProcessingContext(
	    DataBindingType dataBindingType)
    {
	return mXMLProcessingContextMap.get(dataBindingType);
    }

    /**
     * Same field as getMediationPathType, captured from the path context at construction.
     */
    public MediationPathType getPathType()
    {
	return mMediationPathType;
    }

    public Object getProperty(String key)
    {
	// Returns null when either link is missing rather than failing; otherwise the flow context
	// answers from its property snapshot.
	if (mMediationOperationContextImpl != null
		&& mMediationOperationContextImpl.getFlowContext() != null) {
	    return mMediationOperationContextImpl.getFlowContext()
		    .getProperty(key);
	} else {
	    return null;
	}
    }

    public Iterable<String> getPropertyNames()
    {
	// Same null fallback as getProperty, so callers must handle a null Iterable.
	if (mMediationOperationContextImpl != null
		&& mMediationOperationContextImpl.getFlowContext() != null) {
	    return mMediationOperationContextImpl.getFlowContext()
		    .getPropertyNames();
	} else {
	    return null;
	}
    }

}
