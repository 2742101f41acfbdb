package com.tibco.mediation.task.rt.context;

/**
 * The kind of mediation path a task runs in.
 */
public enum PathType {

	INPUT_PATH,

	OUTPUT_PATH,

	REPLY_PATH,

	FAULT_PATH
}
