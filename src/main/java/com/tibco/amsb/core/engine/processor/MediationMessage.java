package com.tibco.amsb.core.engine.processor;

import com.tibco.amsb.core.engine.MediationEngineException;
import com.tibco.mediation.task.rt.internal.context.InternalMessageContext;

import javax.xml.namespace.QName;

/**
 * Declares an accessor to a mediation message.
 */
public interface MediationMessage<I,U,N extends I,A extends I,S,T,X> {
	
	
    
    /**
     * Sets a fault reason if the message is a fault.
     */
    public void setFaultReason( String faultReason );

    
    /**
     * Returns a fault reason if the message is a fault.
     * Returns NULL if it is not a fault
     */
     public String getFaultReason() throws MediationEngineException;

     /**
      * The data should always be a node of element kind that is a root node in a message, can be context node as well.
      */
    public N getData();
    
    /**
     * The fault QName if the mediation message is a fault
     * Returns NULL if not a fault message
     */
    public QName getFaultQName() throws MediationEngineException;
    
    /**
     * Sets the fault QName if the mediation message is a fault.
     */
    public void setFaultQName( QName qName );

    /**
     * Returns the XML content as a string.
     */
    public String getContentAsString() throws MediationEngineException;
    
    /**
     * Returns the message context of this message.
     */
    public InternalMessageContext< N > getMessageContext();
}
