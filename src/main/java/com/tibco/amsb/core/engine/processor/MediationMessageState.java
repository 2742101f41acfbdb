package com.tibco.amsb.core.engine.processor;

/**
 * Encapsulates different states a mediation message can be in. For instance it might be a reply message
 * which is constructed while processing a service receive request. It might be state a fault message
 * constructed in communication with a target.
 *
 */
public enum MediationMessageState {
	
	/**
	 * These states cover messages travelling the input, output and reply paths, plus task and
	 * target faults.
	 */
	INPUT_PATH_MESSAGE,
	OUTPUT_PATH_MESSAGE,
	REPLY_PATH_MESSAGE,
	MEDIATION_TASKFAULT_PATH_MESSAGE,
	TARGET_DECLARED_FAULT_PATH_MESSAGE,
	TARGET_UNDECLARED_FAULT_PATH_MESSAGE,
	
	/**
	 * These states cover messages and exceptions that originate on the platform side.
	 */
	PLATFORM_INPUT_MESSAGE,
	PLATFORM_OUTPUT_MESSAGE,
	PLATFORM_DECLARED_FAULT_MESSAGE,
	PLATFORM_SOAP_EXCEPTION,
	PLATFORM_SERVICERUNTIME_EXCEPTION,
	
	INVOKE_TASK_REPLY_MESSAGE

}
