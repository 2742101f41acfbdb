package com.tibco.mediation.task.rt.context;

/**
 * The interface operation whose flow a task runs in.
 */
public interface OperationContext {

	String getInterfaceName();

	String getOperationName();

	FlowContext getFlowContext();
}
