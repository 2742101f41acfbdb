package com.tibco.amsb.core.engine.processor;

import com.tibco.amsb.core.engine.flow.manager.OperationNameKey;
import com.tibco.amsb.core.engine.internal.PlatformResponseMessageHolder;
import com.tibco.mediation.task.rt.fault.TaskFault;
import com.tibco.mediation.task.rt.internal.context.impl.InternalMessageContextImpl;

/**
 * Indicates the exception occurred during mediation path execution. 
 */
public  class MediationPathTransferException extends TaskFault {


	/**
	 * Because this extends TaskFault, MediationPath.execute must catch it before its TaskFault
	 * handler. It wraps it in MediationPathException without logging, so the fault data below
	 * reaches the hosting engine.
	 */
	private static final long serialVersionUID = 1L;

    /**
     * fault message holder
     */
    PlatformResponseMessageHolder faultMessage = null;

    /**
     * target operation fault message key
     */
    private OperationNameKey targetOperationFaultMessageKey = null;
    
    /**
     * mediation message for error passing
     */
    MediationMessageImpl faultMediationMessage = null;
    
    /**
     * message context passed along with the target side fault message.
     */
    private InternalMessageContextImpl mMessageContext = null;
	/**
     * Basic constructor.
     *
     */
    public MediationPathTransferException()
    {
    }

    /**
     * Basic constructor taking a message.
     *
     * @param message message
     */
    public MediationPathTransferException(String message)
    {
        super(message);
    }
    /**
     * Constructor with target side error message as one of the args.
     *
     * @param message target side message with error
     */
    public MediationPathTransferException(PlatformResponseMessageHolder message, InternalMessageContextImpl messageContext, OperationNameKey key)
    {
        // The holder is dereferenced here, so it must not be null; the fault text is the callback
        // context's fault reason. No mediation message is set, so getFaultMediationMessage returns
        // null for this form.
        super( message.getCallbackContext().getFaultReason() );
        this.faultMessage = message;
        targetOperationFaultMessageKey = key;
        mMessageContext = messageContext;
    }
    
    public MediationPathTransferException(String reason, MediationMessageImpl message, OperationNameKey key) {
        // This form carries a mediation message instead of a platform holder. getFaultMessage and
        // getMessageContext stay null unless a setter fills the holder later.
        super( reason );
        this.faultMediationMessage = message;
        this.targetOperationFaultMessageKey = key;
    }
 
    /**
     * Basic constructor taking a message and a the exception that caused it.
     *
     * @param message message
     * @param cause cause
     */
    public MediationPathTransferException(String message,Throwable cause)
    {
        super(message,cause);
    }
    
      /**
     * Basic constructor taking the exception that caused it.
     *
     * @param cause
     */
    public MediationPathTransferException(Throwable cause)
    {
        super(cause);
    }
    
    /**
     * 
     * @return faultMessage
     */
    public PlatformResponseMessageHolder getFaultMessage() {
        // Null unless the holder constructor or setFaultMessage was used.
        return faultMessage;
    }
    
    /**
     * 
     * @param faultMessage PlatformResponseMessageHolder
     */
    public void setFaultMessage(PlatformResponseMessageHolder faultMessage) {
        this.faultMessage = faultMessage;
    }

    /**
     * 
     * @return faultMediationMessage
     */
    public MediationMessageImpl getFaultMediationMessage() {
        // Only the reason/message/key constructor sets this, and there is no setter, so other
        // forms always return null.
        return faultMediationMessage;
    }   
    
    /**
     * 
     * @return MessageContext
     */
    public InternalMessageContextImpl getMessageContext() {
        // Only the holder constructor sets this; there is no setter.
        return mMessageContext;
    }

	/**
	 * @return the targetOperationFaultMessageKey
	 */
	public OperationNameKey getTargetOperationFaultMessageKey() {
		return targetOperationFaultMessageKey;
	}

	/**
	 * @param targetOperationFaultMessageKey the targetOperationFaultMessageKey to set
	 */
	public void setTargetOperationFaultMessageKey(OperationNameKey targetOperationFaultMessageKey) {
		this.targetOperationFaultMessageKey = targetOperationFaultMessageKey;
	}
}
