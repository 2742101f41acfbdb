package com.tibco.amsb.core.engine.processor;

/**
 * Indicates the exception occurred during mediation path execution. 
 */
public  class MediationPathException extends Exception{

	/**
	 * Exception class uid
	 */
	private static final long serialVersionUID = 1L;
	
    /**
     * Basic constructor.
     *
     */
    public MediationPathException()
    {
    }

    /**
     * Basic constructor taking a message.
     *
     * @param message message
     */
    public MediationPathException(String message)
    {
        super(message);
    }

    /**
     * Basic constructor taking a message and a the exception that caused it.
     *
     * @param message message
     * @param cause cause/Throwable
     */
    public MediationPathException(String message,Throwable cause)
    {
        // MediationPath.execute uses this form to pair the localized task error text with the
        // original throwable.
        super(message,cause);
    }
    
      /**
     * Basic constructor taking the exception that caused it.
     *
     * @param cause cause/Throwable
     */
    public MediationPathException(Throwable cause)
    {
        super(cause);
    }


}
