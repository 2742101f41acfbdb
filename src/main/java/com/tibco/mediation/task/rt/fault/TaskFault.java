package com.tibco.mediation.task.rt.fault;

/**
 * A failure of a task, raised while it runs.
 */
public class TaskFault extends Exception {

	private static final long serialVersionUID = 1L;

	public TaskFault() {
		super();
	}

	public TaskFault(String message) {
		super(message);
	}

	public TaskFault(String message, Throwable cause) {
		super(message, cause);
	}

	public TaskFault(Throwable cause) {
		super(cause);
	}
}
