package com.tibco.amsb.core.engine;

import com.tibco.mediation.task.rt.fault.TaskFault;

/**
 * Task fault carrying an error code ({@link #mErrorCode}) that tells whether the message
 * should be redelivered, whether redelivery should stop, or whether the fault stems from a signal.
 */
public class MediationMessageRedeliveryException extends TaskFault {
    
    private static final long serialVersionUID = 1L;

    public static final int REDLIVERY_ERR_CODE = 0;
    public static final int STOP_REDELIVERY_ERR_CODE = 1;
    public static final int SIGNAL_EXCEPTION_ERR_CODE = 2;
    
    /**
     * The default of 0 equals REDLIVERY_ERR_CODE, so every constructor without an error code
     * reports redelivery.
     */
    private int mErrorCode = 0;     // initiliaze to default 0
    
    public MediationMessageRedeliveryException() {
        super();
    }
    
    /**
     * errCode is not checked against the three constants, so any int is stored as given.
     */
    public MediationMessageRedeliveryException(int errCode) {
        super();
        mErrorCode = errCode;
    }

    public MediationMessageRedeliveryException(int errCode, String message) {
        super(message);
        mErrorCode = errCode;
    }

    /**
     * Leaves the error code at its default of 0.
     */
    public MediationMessageRedeliveryException(String message, Throwable cause) {
        super(message, cause);
    }

    public MediationMessageRedeliveryException(Throwable cause) {
        super(cause);
    }

    /**
     * get the error code of this MediationMessageRedeliveryException exception.
     * 
     * @return the error code associated with this MediationMessageRedeliveryException.
     */
    public int getErrorCode() {
        return mErrorCode;
    }
    
}
