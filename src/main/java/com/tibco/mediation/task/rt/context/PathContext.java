package com.tibco.mediation.task.rt.context;

/**
 * The path of an operation flow a task runs in.
 */
public interface PathContext {

	PathType getType();

	OperationContext getOperationContext();
}
