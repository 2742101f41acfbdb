package com.tibco.amsb.core.engine.flow.manager;

/**
 * Used by the MediationTaskWrapper to indicate whether or not
 * the Mediation Message data of the associated Mediation Task
 * should be set in the wrapping Mediation Message.
 */
public enum MediationTaskOutputDataMode {
	/**
	 * The output of the Mediation Task is added to the exchange as Task
	 * contributed data, keyed by the Task name.
	 */
    ADD_DATA,
    
    /**
     * The Mediation Task output Mediation Message may override the current
     * Message data. 
     * 
     * The caller is responsible to insure the Task behavior is properly configured.
     */
    OVERRIDE_MESSAGE_DATA,
    
    /**
     * No output data message is expected by the Engine from the Task.
     */
    NO_OUTPUT_DATA;
}
