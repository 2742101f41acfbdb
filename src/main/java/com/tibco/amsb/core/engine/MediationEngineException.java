/*
 * Checked exception for mediation engine errors; its four constructors only pass any message and
 * cause through to Exception.
 */
package com.tibco.amsb.core.engine;

public class MediationEngineException extends Exception {

    private static final long serialVersionUID = 1L;
    
    public MediationEngineException() {
        super();
    }

    public MediationEngineException(String message) {
        super(message);
    }

    public MediationEngineException(String message, Throwable cause) {
        super(message, cause);
    }

    public MediationEngineException(Throwable cause) {
        super(cause);
    }
    
}
