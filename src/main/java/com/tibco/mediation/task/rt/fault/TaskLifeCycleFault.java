package com.tibco.mediation.task.rt.fault;

/**
 * A failure of a task in init or destroy.
 */
public class TaskLifeCycleFault extends TaskFault {

	private static final long serialVersionUID = 1L;

	public TaskLifeCycleFault(String message) {
		super(message);
	}

	public TaskLifeCycleFault(Throwable cause) {
		super(cause);
	}
}
