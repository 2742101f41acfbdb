/*
 * Holds one message as it moves through a mediation operation and tracks its stage in mState. The
 * constructor picks the starting stage: platform request, platform response, declared fault, SOAP
 * exception, service runtime exception, or mediation task fault. The convert methods then turn
 * platform content or an exception into a mediation document (MediationMessageData) for an input,
 * output or fault path. The getPlatform methods turn that document back into platform content, a
 * callback fault, or an exception for the target invoke or the reply. The inner classes share the
 * enclosing processing context and listener context. A caller must run the convert method that
 * matches the current stage before asking for the converted platform message, because a method
 * called in a stage it does not handle either throws or returns a fallback value.
 */
package com.tibco.amsb.core.engine.processor;

import com.tibco.amf.platform.runtime.extension.context.CallbackContext;
import com.tibco.amf.platform.runtime.extension.context.ComponentContext;
import com.tibco.amf.platform.runtime.extension.context.InvocationContext;
import com.tibco.amf.platform.runtime.extension.context.MutableCallbackContext;
import com.tibco.amf.platform.runtime.extension.context.RequestContext;
import com.tibco.amf.platform.runtime.extension.exception.SOAPCode;
import com.tibco.amf.platform.runtime.extension.exception.SOAPException;
import com.tibco.amf.platform.runtime.extension.exception.TimeoutException;
import com.tibco.amf.sca.model.extensionpoints.ContextDirection;
import com.tibco.amsb.core.common.ExceptionsSchema;
import com.tibco.amsb.core.engine.EngineMessageBundle;
import com.tibco.amsb.core.engine.MediationEngineException;
import com.tibco.amsb.core.engine.databinding.MediationListenerContext;
import com.tibco.amsb.core.engine.flow.manager.OperationFlow;
import com.tibco.amsb.core.engine.flow.manager.OperationNameKey;
import com.tibco.amsb.core.engine.internal.PlatformRequestMessageHolder;
import com.tibco.amsb.core.engine.internal.PlatformResponseMessageHolder;
import com.tibco.amsb.platform.content.handler.IllegalPlatformMessageException;
import com.tibco.amsb.platform.content.handler.PlatformMessageValidator;
import com.tibco.amsb.rt.common.WSDLMessagePartInfo;
import com.tibco.amsb.rt.common.serialize.Serializer;
import com.tibco.amsb.rt.common.serialize.SerializerFactory;
import com.tibco.mediation.task.rt.internal.context.InternalMessageContext;
import com.tibco.mediation.task.rt.internal.context.MediationPathType;
import com.tibco.mediation.task.rt.internal.context.impl.InternalMessageContextImpl;
import com.tibco.neo.localized.LocalizedMessage;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.gxml.sa.GxModel;
import org.gxml.sa.GxNameBridge;
import org.gxml.sa.GxProcessingContext;
import org.gxml.sa.mutable.GxModelMutable;
import org.gxml.sa.mutable.GxProcessingContextMutable;
import org.osoa.sca.ServiceRuntimeException;

/**
 * The type parameters are passed unchanged to GxProcessingContext, GxModel, the serializer and the
 * listener context; N is the node type that carries both platform content items and mediation
 * documents.
 */
public class MediationMessageImpl<I,U,N extends I,A extends I, S, T, X>
	implements MediationMessage<I,U,N,A, S, T, X> {

	/**
	 * Stage of the message. Converters and getters branch on it. A method called in a stage it
	 * does not handle throws MediationEngineException or ServiceRuntimeException, or, in the
	 * getters, returns null, a fresh exception or error text.
	 */
	private MediationMessageState mState;
	/**
	 * Mediation-side document plus fault name, reason and context. It is null until a convert
	 * method or a mediation-fault constructor sets it. setData, setFaultReason and
	 * setMessageContext use it without a null check.
	 */
	private MediationMessageData mData;
	/**
	 * Set only by the request constructor; the input conversion and the target invoke read its
	 * content and RequestContext.
	 */
	private PlatformRequestMessage mRequest;
	/**
	 * Set only by the callback constructor; it supplies content and the fault name and reason for
	 * output and declared-fault conversion.
	 */
	private PlatformResponseMessage mResponse;
	/**
	 * Context for response and fault paths. Output and fault conversion initialize it when it is
	 * non-null and then attach it to mData.
	 */
	private InternalMessageContextImpl<I,U,N,A, S, T, X> mResponseMessageContext;
	/**
	 * Set only by the exception constructors; a PlatformSOAPException here changes how undeclared
	 * fault documents and SOAP codes are built.
	 */
	private PlatformException mException;
	/**
	 * Cast to GxProcessingContextMutable wherever a document is built or split, so fault,
	 * catch-all and part conversion need a mutable context.
	 */
	GxProcessingContext<I,U,N,A, S, T, X> mProcessingCtx;
	/**
	 * Builds mediation documents from platform content, imports and renames nodes, reads SOAP
	 * detail, and creates the outgoing SOAPException.
	 */
	MediationListenerContext<I,U,N,A, S, T, X> mMediationListenerContext;

	/**
	 * Used as the last argument of every createElement call, and symbolized as the namespace of
	 * the unqualified message element.
	 */
	private static final String BLANK_NS = "";

    // Constants used to wrap target or mediation faults inside 
    // a known catch all fault.
    public static final String TARGET_EXCEPTION_WRAPPER_NS = "http://schemas.tibco.com/amsb/exceptions/targetExceptions";
    /**
     * createPlatformMessage compares namespace and local name as plain strings against these exact
     * values to decide whether to unwrap the catch-all wrapper before reading parts.
     */
    public static final String TARGET_EXCEPTION_WRAPPER_NAME = "TargetFaults";
    public static final String MEDIATION_EXCEPTION_WRAPPER_NS = "http://schemas.tibco.com/amsb/exceptions/mediationExceptions";
    public static final String MEDIATION_EXCEPTION_WRAPPER_NAME = "MediationFaults";
    /**
     * SOAP code used for outgoing undeclared faults when neither the target SOAPException nor the
     * attribute holder supplies one.
     */
    public static final QName DEFAULT_QNAME_FOR_SOAP_CODE = new QName("http://schemas.xmlsoap.org/soap/envelope/", "SERVER");
    
    /**
     * getFaultQName returns this for timeouts in stages it does not handle earlier. Its namespace
     * is also the namespace of the generated TimeoutFault root element.
     */
    public static final QName TIMEOUT_FAULT_QNAME = new QName("http://schemas.tibco.com/amsb/rt/exceptions", "TimeoutFault");
    
	/**
	 * Incoming request. Next comes convertForInputPath, or getPlatformMessageForTargetInvoke to
	 * forward the content unchanged.
	 */
	public MediationMessageImpl(N[] content,
			                    RequestContext requestContext,
			                    GxProcessingContext<I,U,N,A, S, T, X> pcx,
			                    MediationListenerContext<I,U,N,A, S, T, X> mediationListenerContext) {
		mState = MediationMessageState.PLATFORM_INPUT_MESSAGE;
		mRequest = new PlatformRequestMessage(content, requestContext);
		mProcessingCtx = pcx;
		mMediationListenerContext = mediationListenerContext;
	}
    /**
     * Target reply. The callback's fault flag chooses between a declared-fault stage and a normal
     * output stage, which decides whether convertForTargetFaultPath or convertForOutputPath is
     * accepted later.
     */
    public MediationMessageImpl(N[] content,
            CallbackContext callbackContext,
            InternalMessageContextImpl<I, U, N, A, S, T, X> responseMessageContext,
            GxProcessingContext<I,U,N,A, S, T, X> pcx,
            MediationListenerContext<I,U,N,A, S, T, X> mediationListenerContext) {
    	if (callbackContext.isFault()) {
    		mState = MediationMessageState.PLATFORM_DECLARED_FAULT_MESSAGE;
    	} else {
    		mState = MediationMessageState.PLATFORM_OUTPUT_MESSAGE;
    	}
    	mResponse = new PlatformResponseMessage(content, callbackContext);
    	mProcessingCtx = pcx;
    	mResponseMessageContext = responseMessageContext;
    	mMediationListenerContext = mediationListenerContext;
    }
  
    /**
     * Wrapping the SOAPException in PlatformSOAPException lets undeclared-fault conversion use its
     * detail and reasons, and lets the reply reuse its code, node and role.
     */
    public MediationMessageImpl(SOAPException se, 
							     InternalMessageContextImpl<I,U,N,A, S, T, X> responseMessageContext, 
								 GxProcessingContext<I,U,N,A, S, T, X> pcx,
								 MediationListenerContext<I,U,N,A, S, T, X> mediationListenerContext) {
    	mState = MediationMessageState.PLATFORM_SOAP_EXCEPTION;
    	mException = new PlatformSOAPException(se);
    	mProcessingCtx = pcx;
    	mResponseMessageContext = responseMessageContext;
    	mMediationListenerContext = mediationListenerContext;
    }
    /**
     * With no response context, fault conversion leaves mData's message context null.
     */
    public MediationMessageImpl(ServiceRuntimeException se, 
			     					 GxProcessingContext<I,U,N,A, S, T, X> pcx,
			                         MediationListenerContext<I,U,N,A, S, T, X> mediationListenerContext) {
    	mState = MediationMessageState.PLATFORM_SERVICERUNTIME_EXCEPTION;
    	mException = new PlatformException(se);
    	mProcessingCtx = pcx;
    	mMediationListenerContext = mediationListenerContext;
    }
    /**
     * Same as the previous constructor, but the given context is initialized and attached during
     * fault conversion.
     */
    public MediationMessageImpl(ServiceRuntimeException se, 
									 InternalMessageContextImpl<I,U,N,A, S, T, X> responseMessageContext, 
									 GxProcessingContext<I,U,N,A, S, T, X> pcx,
									 MediationListenerContext<I,U,N,A, S, T, X> mediationListenerContext) {
    	mState = MediationMessageState.PLATFORM_SERVICERUNTIME_EXCEPTION;
    	mException = new PlatformException(se);
    	mProcessingCtx = pcx;
    	mMediationListenerContext = mediationListenerContext;
    	mResponseMessageContext = responseMessageContext;
    }
    /**
     * A fault raised inside the mediation flow. The message starts already in the task-fault stage
     * with its document, fault name and reason, so no conversion is needed before
     * getPlatformMessageForMediationDeclaredFault.
     */
    public MediationMessageImpl(N data, 
			                    QName faultQName,
			                    String faultReason, 
				                GxProcessingContext<I,U,N,A, S, T, X> pcx,
				                MediationListenerContext<I,U,N,A, S, T, X> mediationListenerContext) {
    	mState = MediationMessageState.MEDIATION_TASKFAULT_PATH_MESSAGE;
    	mProcessingCtx = pcx;
    	mData = new MediationMessageData(data);
    	mData.setFaultQName(faultQName);
    	mData.setFaultReason(faultReason);
    	mMediationListenerContext = mediationListenerContext;
    }
    /**
     * Same stage as the previous constructor, but the fault name stays null and the reason stays
     * the empty string that MediationMessageData starts with.
     */
    public MediationMessageImpl(N data, 
    						GxProcessingContext<I,U,N,A, S, T, X> pcx,
    						MediationListenerContext<I,U,N,A, S, T, X> mediationListenerContext) {
		mState = MediationMessageState.MEDIATION_TASKFAULT_PATH_MESSAGE;
		mProcessingCtx = pcx;
		mData = new MediationMessageData(data);
		mMediationListenerContext = mediationListenerContext;
	}
    
	/**
	 * Builds the mediation document from the request using the operation's input message QName and
	 * parts. It then creates an INPUT-direction context from the original request context and the
	 * operation's context parameter settings. A second call throws, because the stage has already
	 * moved to INPUT_PATH_MESSAGE.
	 */
	public void convertForInputPath(OperationFlow<I,U,N,A, S, T, X> operationFlow, MediationPath<I,U,N,A, S, T, X> path) throws MediationEngineException {
		if (mState != MediationMessageState.PLATFORM_INPUT_MESSAGE) {
			throw new MediationEngineException();
		}
		if (mRequest == null) {
			throw new MediationEngineException();
		}
		// If this fails the exception escapes before mData and mState change, so the message stays
		// a platform input message.
		mData = mRequest.createMediationMessageForInputPath(operationFlow, path);
		InternalMessageContextImpl<I,U,N,A, S, T, X> ctx = new InternalMessageContextImpl<I,U,N,A, S,T,X>(
						mRequest.getRequestContext(),
						operationFlow.getContextParameterConfigurations(),
						ContextDirection.INPUT,
						operationFlow.getOperationContext().getOperationName(),
						mProcessingCtx,
						mMediationListenerContext);
		// The context is initialized before it is attached, so tasks on the path see populated
		// context values.
		ctx.initialize();
		mData.setMessageContext(ctx);
		mState = MediationMessageState.INPUT_PATH_MESSAGE;
	}

	/**
	 * In the untouched input stage the original content items are forwarded as they are. After the
	 * input path they are rebuilt from the document. Both branches derive a mutable request
	 * context from the original RequestContext through componentContext.
	 */
	public PlatformRequestMessageHolder<I,U, N, A, S, T, X> getPlatformMessageForTargetInvoke(
			ComponentContext componentContext,
			WSDLMessagePartInfo[] wsdlMessagePartsInfo, 
			MediationPathType pathType) throws MediationEngineException {
                
		if (mState == MediationMessageState.PLATFORM_INPUT_MESSAGE) {
			if (mRequest == null) {
				throw new MediationEngineException();
			}
    		return new PlatformRequestMessageHolder<I,U, N,A, S, T, X>(mRequest.getContent(), 
    				componentContext.createMutableRequestContext(mRequest.getRequestContext()), mProcessingCtx);
		} else  if (mState == MediationMessageState.INPUT_PATH_MESSAGE) {
			if (mData == null) {
				throw new MediationEngineException();
			}
			if (mRequest == null) {
				throw new MediationEngineException();
			}
			// Parts are matched by position, so wsdlMessagePartsInfo needs at least one entry for
			// each child element of the message root.
			N[] data = mData.createPlatformMessage(wsdlMessagePartsInfo, pathType);
    		return new PlatformRequestMessageHolder<I,U, N,A, S, T, X>(data, 
    				componentContext.createMutableRequestContext(mRequest.getRequestContext()), mProcessingCtx);
    	}
    	// Output, fault and exception stages cannot be sent to the target.
    	throw new MediationEngineException();
	}
	
	/**
	 * Builds the mediation document from the target's reply, using the output message QName and
	 * parts of the target operation selected by operationNameKey. It is accepted only from
	 * PLATFORM_OUTPUT_MESSAGE.
	 */
	public void convertForOutputPath(OperationFlow<I,U,N,A, S, T, X> operationFlow,
			                         MediationPath<I,U,N,A, S, T, X> path, 
			                         OperationNameKey operationNameKey) throws MediationEngineException {
		if (mState != MediationMessageState.PLATFORM_OUTPUT_MESSAGE) {
			throw new MediationEngineException();
		}
		if (mResponse == null) {
			throw new MediationEngineException();
		}
		mData = mResponse.createMediationMessageForOutputPath(operationFlow, path, operationNameKey);
		// A null context is still assigned, so mData ends up with no message context in that case.
		if (mResponseMessageContext != null) {
			mResponseMessageContext.initialize();
		}
		mData.setMessageContext(mResponseMessageContext);
		mState = MediationMessageState.OUTPUT_PATH_MESSAGE;
	}

	/**
	 * Three stages produce a reply: an unconverted response is forwarded with the given callback
	 * context, and the output and reply path stages are split into parts. Any failure while
	 * splitting becomes a ServiceRuntimeException that wraps the cause.
	 */
	public PlatformResponseMessageHolder<I,U, N, A, S, T, X> getPlatformMessageForMediationReply(
			ComponentContext componentContext,
			CallbackContext callbackCtx,
			WSDLMessagePartInfo[] wsdlMessagePartsInfo, 
			MediationPathType pathType) throws ServiceRuntimeException {
		if (mState == MediationMessageState.PLATFORM_OUTPUT_MESSAGE) {
			if (mResponse == null) {
				throw new ServiceRuntimeException();
			}
    		return new PlatformResponseMessageHolder<I,U, N,A, S, T, X>(mResponse.getContent(), callbackCtx, mProcessingCtx);
		} else  if (mState == MediationMessageState.OUTPUT_PATH_MESSAGE) { 
			if (mData == null) {
				throw new ServiceRuntimeException();
			}
			if (mResponse == null) {
				throw new ServiceRuntimeException();
			}
	        try {
                N[] data = mData.createPlatformMessage(wsdlMessagePartsInfo, pathType);
                return new PlatformResponseMessageHolder<I,U, N,A, S, T, X>(data, callbackCtx, mProcessingCtx);
			} catch(Throwable t) {
	        	throw new ServiceRuntimeException(t);
			}
    	} else if (mState == MediationMessageState.REPLY_PATH_MESSAGE) {
    		if (mData == null) {
    			throw new ServiceRuntimeException();
    		}
            try {
            	N[] data = mData.createPlatformMessage(wsdlMessagePartsInfo, pathType);
            	return new PlatformResponseMessageHolder<I,U, N,A, S, T, X>(data, callbackCtx, mProcessingCtx);
	        } catch(Throwable t) {
	        	throw new ServiceRuntimeException(t);
			}		
        }
		throw new ServiceRuntimeException();
	}
	
	/**
	 * Rewraps the current document under the mediation catch-all wrapper. The stage does not
	 * change, so later calls branch as before.
	 */
	public void convertForMediationCatchAllFaultPath() throws MediationEngineException {
		if (mData == null) {
			throw new MediationEngineException();
		}
		mData.convertForMediationCatchAllFaultPath();
	}
	
	/**
	 * A declared fault is rebuilt from the callback's fault name and content. A SOAP or runtime
	 * exception becomes a generated TimeoutFault or UndeclaredFault document. The new stage then
	 * depends on whether the path is a mediation fault path or a target path.
	 */
	public void convertForTargetFaultPath(OperationFlow<I,U,N,A, S, T, X> operationFlow,
			                              MediationPath<I,U,N,A, S, T, X> path, OperationNameKey operationNameKey)
	                              throws MediationEngineException {
		if (mState == MediationMessageState.PLATFORM_DECLARED_FAULT_MESSAGE) {
			if (mResponse == null) {
				throw new MediationEngineException();
			}
			mData = mResponse.createMediationMessageForTargetDeclaredFaultPath(operationFlow, path, operationNameKey);
			if (mResponseMessageContext != null) {
				mResponseMessageContext.initialize();
			}			
			mData.setMessageContext(mResponseMessageContext);
			
            // Mediation fault paths move to the task-fault stage, so the reply is built by the
            // mediation-fault branch of getPlatformMessageForMediationDeclaredFault.
            if (path.getType().equals(MediationPathType.MEDIATION_CATCH_ALL_FAULT_PATH) ||
                path.getType().equals(MediationPathType.MEDIATION_FAULT_PATH)) {
                mState = MediationMessageState.MEDIATION_TASKFAULT_PATH_MESSAGE;
            } else { 
			    mState = MediationMessageState.TARGET_DECLARED_FAULT_PATH_MESSAGE;
            }
		} else if ((mState == MediationMessageState.PLATFORM_SOAP_EXCEPTION) ||
				   (mState == MediationMessageState.PLATFORM_SERVICERUNTIME_EXCEPTION)){
			if (mException == null) {
				throw new MediationEngineException();
			}
			//TODO: 1. Add a check to see if the exception is a fault exception type  
			// 2. if its a fault exception type then create a fault node of that type for declared target faults.
			
			if ((Object) mException.getException() instanceof TimeoutException) {
			    mData = mException.createMediationMessageForTargetTimeoutFaultPath(path);
			    if (mResponseMessageContext != null) {
			        mResponseMessageContext.initialize();
        			mData.setMessageContext(mResponseMessageContext);
			    }			    
			} else {
			    mData = mException.createMediationMessageForTargetUnDeclaredFaultPath(path);
			    if (mResponseMessageContext != null) {
			        mResponseMessageContext.initialize();
			        mData.setMessageContext(mResponseMessageContext);
                }
			}
            // In this branch the stage is still one of the two exception stages. Non-mediation
            // paths therefore end in TARGET_UNDECLARED_FAULT_PATH_MESSAGE, for timeouts and other
            // exceptions alike.
            if (path.getType().equals(MediationPathType.MEDIATION_CATCH_ALL_FAULT_PATH) ||
                    path.getType().equals(MediationPathType.MEDIATION_FAULT_PATH)) {
                    mState = MediationMessageState.MEDIATION_TASKFAULT_PATH_MESSAGE;
            } else if (mState == MediationMessageState.PLATFORM_DECLARED_FAULT_MESSAGE) {
				mState = MediationMessageState.TARGET_DECLARED_FAULT_PATH_MESSAGE;
			} else if ((mState == MediationMessageState.PLATFORM_SOAP_EXCEPTION) ||
					(mState == MediationMessageState.PLATFORM_SERVICERUNTIME_EXCEPTION)){
				mState = MediationMessageState.TARGET_UNDECLARED_FAULT_PATH_MESSAGE;
			}
		} else {
			throw new MediationEngineException();
		}
	}

	/**
	 * An unconverted declared fault is returned with its original content and callback context.
	 * Converted fault stages look up the mediation operation's fault parts by the document's fault
	 * QName, split the document, and mark the given callback as a fault with that name and reason.
	 */
	public PlatformResponseMessageHolder<I,U, N, A, S, T, X> getPlatformMessageForMediationDeclaredFault(
			ComponentContext componentContext,
			MutableCallbackContext callbackCtx,
			OperationFlow<I,U,N,A, S, T, X> operationFlow,
			MediationPathType pathType) throws ServiceRuntimeException {
		if (mState == MediationMessageState.PLATFORM_DECLARED_FAULT_MESSAGE) {
			if (mResponse == null) {
				throw new ServiceRuntimeException();
			}
			return new PlatformResponseMessageHolder<I,U, N,A, S, T, X>(mResponse.getContent(), mResponse.getCallbackContext(),mProcessingCtx);
		} else if (mState == MediationMessageState.TARGET_DECLARED_FAULT_PATH_MESSAGE) {
			if (mData == null) {
				throw new ServiceRuntimeException();
			}
			if (mResponse == null) {
				throw new ServiceRuntimeException();
			}
			QName faultQName = mData.getFaultQName();
			// A fault QName with no parts on the mediation operation returns null here and is
			// rejected below.
			WSDLMessagePartInfo[] wsdlMessagePartsInfo = operationFlow.getMediationOperationFaultPartsName(faultQName);
			if (wsdlMessagePartsInfo == null) {
				throw new ServiceRuntimeException();
			}
	        try {
                N[] data = mData.createPlatformMessage(wsdlMessagePartsInfo, pathType);
                // setFault runs only after splitting succeeds, so a failed conversion leaves the
                // callback unmarked.
                callbackCtx.setFault(faultQName, mData.getFaultReason());
                return new PlatformResponseMessageHolder<I,U, N,A, S, T, X>(data, callbackCtx, mProcessingCtx);
			} catch(Throwable t) {
	        	throw new ServiceRuntimeException(t);
			}			
		} else if (mState == MediationMessageState.TARGET_UNDECLARED_FAULT_PATH_MESSAGE) {
			if (mData == null) {
				throw new ServiceRuntimeException();
			}
			QName faultQName = mData.getFaultQName();
			WSDLMessagePartInfo[] wsdlMessagePartsInfo = operationFlow.getMediationOperationFaultPartsName(faultQName);
			if (wsdlMessagePartsInfo == null) {
				throw new ServiceRuntimeException();
			}
	        try {
                N[] data = mData.createPlatformMessage(wsdlMessagePartsInfo, pathType);
                callbackCtx.setFault(faultQName, mData.getFaultReason());
                return new PlatformResponseMessageHolder<I,U, N,A, S, T, X>(data, callbackCtx, mProcessingCtx);
			} catch(Throwable t) {
	        	throw new ServiceRuntimeException(t);
			}					
        } else if (mState == MediationMessageState.MEDIATION_TASKFAULT_PATH_MESSAGE) {
            if (mData == null) {
                throw new ServiceRuntimeException();
            }
            QName faultQName = mData.getFaultQName();
            WSDLMessagePartInfo[] wsdlMessagePartsInfo = operationFlow.getMediationOperationFaultPartsName(faultQName);
            if (wsdlMessagePartsInfo == null) {
                throw new ServiceRuntimeException();
            }
            try {
                N[] data = mData.createPlatformMessage(wsdlMessagePartsInfo, pathType);
                callbackCtx.setFault(faultQName, mData.getFaultReason());
                return new PlatformResponseMessageHolder<I,U, N,A, S, T, X>(data, callbackCtx, mProcessingCtx);
            } catch(Throwable t) {
                throw new ServiceRuntimeException(t);
            }                   
        }
		throw new ServiceRuntimeException();
	}
	
	/**
	 * Untouched exception stages return the stored exception. Converted undeclared or task-fault
	 * stages build a SOAPException. Example: the target sent reason ["a"], the holder has a null
	 * reason and a set role; the result has reason ["a"], the holder's role, and the target's code
	 * and node.
	 */
	public ServiceRuntimeException getPlatformExceptionForMediationUndeclaredFault(
	        SOAPException attrHolder, MediationPathType pathType) {
		if ((mState == MediationMessageState.PLATFORM_SERVICERUNTIME_EXCEPTION) ||
			(mState == MediationMessageState.PLATFORM_SOAP_EXCEPTION)) {
			if (mException != null) {
				return mException.getException();
			} else {
				return new ServiceRuntimeException();
			}
    	} else if ((mState == MediationMessageState.TARGET_UNDECLARED_FAULT_PATH_MESSAGE) ||
    			  (mState == MediationMessageState.MEDIATION_TASKFAULT_PATH_MESSAGE)){
            // Defaults used when no target SOAPException exists: the SERVER code, the document's
            // fault reason, and no node or role.
            SOAPCode code = new SOAPCode(DEFAULT_QNAME_FOR_SOAP_CODE, null);
            String[] reason = new String[]{mData.getFaultReason()};
            URI node = null;
            URI role = null;
            if ((mException != null) && (mException.getException() instanceof SOAPException)) {
                SOAPException se = (SOAPException)mException.getException();
                code = se.getCode();
                reason = se.getReason();
                node = se.getNode();
                role = se.getRole();
            }
            // The holder can override code, reason and role, but not node.
            if (attrHolder != null) {            
	            if (attrHolder.getCode() != null) {
	                code = attrHolder.getCode();
	            } 
	            if (attrHolder.getReason() != null) {
	                reason = attrHolder.getReason();
	            }                
	            if (attrHolder.getRole() != null) {
	                role = attrHolder.getRole();
	            }                
            }
            N detailElement = null;
            N undeclaredFaultElement = null;
            // Detail is found as document, optional wrapper, fault element, then its first child
            // element. Example: a catch-all timeout document (document, TargetFaults,
            // TimeoutFault, message) yields the message element as detail.
            GxModel<N, A, S, T> model = mProcessingCtx.getModel();
            
            // On catch all fault paths the fault element sits inside an extra wrapper element.
            if ((pathType == MediationPathType.TARGET_CATCH_ALL_FAULT_PATH) ||
                (pathType == MediationPathType.MEDIATION_CATCH_ALL_FAULT_PATH)) {
                N targetFault = model.getFirstChildElement(mData.getData());
                if (targetFault != null) {
                    undeclaredFaultElement = model.getFirstChildElement(targetFault);
                }
            } else {
                undeclaredFaultElement =  model.getFirstChildElement(mData.getData());
            }
            
            if (undeclaredFaultElement != null) {
                detailElement = model.getFirstChildElement(undeclaredFaultElement);
            }
            return mMediationListenerContext.createSOAPException(code, reason, node, role, detailElement);
        } else if (mState == MediationMessageState.TARGET_DECLARED_FAULT_PATH_MESSAGE) {
            SOAPCode code = new SOAPCode(DEFAULT_QNAME_FOR_SOAP_CODE, null);
            String[] reason = new String[]{mData.getFaultReason()};
            URI node = null;
            URI role = null;
            N child = mProcessingCtx.getModel().getFirstChild(mData.getData());
            return mMediationListenerContext.createSOAPException(code, reason, node, role, child);
        }
		// Any other stage gets an empty ServiceRuntimeException.
		return new ServiceRuntimeException();
	}
	
	/**
	 * No null check; callers that go through this before any data exists get a
	 * NullPointerException.
	 */
	private MediationMessageData getMessageData() {
		return mData;
	}
	
	public void setFaultReason(String faultReason) {
		getMessageData().setFaultReason(faultReason);
	}
	
	/**
	 * Only the declared-fault stages answer. The undeclared and task-fault stages throw
	 * MediationEngineException, although their data holds a reason.
	 */
	public String getFaultReason() throws MediationEngineException {
		if (mState == MediationMessageState.TARGET_DECLARED_FAULT_PATH_MESSAGE) {                                        
			if (mData == null) {
				throw new MediationEngineException();
			}
			return mData.getFaultReason();
		} else if (mState == MediationMessageState.PLATFORM_DECLARED_FAULT_MESSAGE) {
			if (mResponse == null) {
				throw new MediationEngineException();
			}
			return mResponse.getCallbackContext().getFaultReason();
		} else {
			throw new MediationEngineException();
		}
	}

	/**
	 * Replaces the document node of the current data in place; mData must already exist.
	 */
	public void setData(N node) {
		mData.setData(node);
	}

	public N getData() {
		if (mData != null) {
			return mData.getData();
		}
		return null;
	}
	
	/**
	 * The checks run in order. A SOAP exception stage returns null before the timeout test, so the
	 * test is reached only by stages not listed, such as the service runtime exception stage.
	 */
	public QName getFaultQName()  throws MediationEngineException {
		if (mState == MediationMessageState.PLATFORM_DECLARED_FAULT_MESSAGE) {
			if (mResponse != null) {
				return mResponse.getCallbackContext().getFaultName();
			} 
			throw new MediationEngineException();
		} else if ((mState == MediationMessageState.TARGET_DECLARED_FAULT_PATH_MESSAGE) ||
			 (mState == MediationMessageState.TARGET_UNDECLARED_FAULT_PATH_MESSAGE) ||
             (mState == MediationMessageState.MEDIATION_TASKFAULT_PATH_MESSAGE)) {
			if (mData != null) {
				return mData.getFaultQName();
			} 
			throw new MediationEngineException();	
		} else if (mState == MediationMessageState.PLATFORM_SOAP_EXCEPTION) {
			return null;
        } else if (mException != null && (Object) mException.getException() instanceof TimeoutException) {
            return TIMEOUT_FAULT_QNAME;
        }
		return null;
	}
	
	/**
	 * When no data exists the QName is dropped in every stage; otherwise it is stored on the data.
	 */
	public void setFaultQName(QName faultQName) {
		if (mData == null) {
			if (mState == MediationMessageState.PLATFORM_SOAP_EXCEPTION) {
				
			}
		} else {
			mData.setFaultQName(faultQName);
		}
	}

	/**
	 * Returns null before conversion. After output or fault conversion it is the response context,
	 * which may itself be null.
	 */
	public InternalMessageContext<N> getMessageContext() {
		if (mData != null) {
			return mData.getMessageContext();
		}
		return null;
	}
	public void setMessageContext(InternalMessageContext<N> messageContext) {
		mData.setMessageContext(messageContext);
	}
	/**
	 * The stage picks the source: the request, the response, or the mediation document. Exception,
	 * undeclared-fault and reply-path stages return fixed error text instead of throwing.
	 */
	public String getContentAsString() throws MediationEngineException {
		if (mState == MediationMessageState.PLATFORM_INPUT_MESSAGE) {
			return mRequest.getContentAsString();
		} else if ((mState == MediationMessageState.INPUT_PATH_MESSAGE) || 
				   (mState == MediationMessageState.OUTPUT_PATH_MESSAGE) ||
                   (mState == MediationMessageState.TARGET_DECLARED_FAULT_PATH_MESSAGE)) {
			return mData.getContentAsString();
		} else if ((mState == MediationMessageState.PLATFORM_OUTPUT_MESSAGE) ||
				   (mState == MediationMessageState.PLATFORM_DECLARED_FAULT_MESSAGE)) {
			return mResponse.getContentAsString();
		} else if (mState == MediationMessageState.MEDIATION_TASKFAULT_PATH_MESSAGE) {
			return mData.getContentAsString();
		} 
		return new String("Error: Unknown MediationMessageState");
	}
	
	/**
	 * Sets the stage without any checks; this is the only way REPLY_PATH_MESSAGE is reached in
	 * this class.
	 */
	public void setState(MediationMessageState state) {
		mState = state;
	}
	
	public MediationMessageState getState() {
		return mState;
	}
	
	/**
	 * Mediation-side document with its fault name, reason and context. As an inner class it uses
	 * the enclosing processing and listener contexts.
	 */
	class MediationMessageData {
		private InternalMessageContext<N> messageContext;
		private N mMsgNode;
		private QName mFaultQName = null;
		private String mFaultReason = "";

		MediationMessageData(N data) {
			mMsgNode = data;
		}
		void setFaultReason(String faultReason) {
			mFaultReason = faultReason;
		}
		String getFaultReason() {
			return mFaultReason;
		}
		void setData(N node) {
			mMsgNode = node;
		}
		N getData() {
			return mMsgNode;
		}
		QName getFaultQName() {
			return mFaultQName;
		}
		void setFaultQName(QName faultQName) {
			mFaultQName = faultQName;
		}
		InternalMessageContext<N> getMessageContext() {
			return messageContext;
		}
		void setMessageContext(InternalMessageContext<N> messageContext) {
			this.messageContext = messageContext;
		}
		/**
		 * Serializes the whole document node; it is used for the path and task-fault stages in
		 * getContentAsString.
		 */
		String getContentAsString() {
			Serializer<I,U,N,A, S, T, X> serializer = SerializerFactory.create(mProcessingCtx);
			return serializer.serializeNode(mMsgNode);
		}
		/**
		 * Builds a new document and replaces mMsgNode with it; the old document is left untouched.
		 * Example: a document whose first child X contains Y becomes MediationFaults, holding X in
		 * the mediation namespace, holding a copy of Y. Only X's first child is copied.
		 */
		void convertForMediationCatchAllFaultPath() {
            GxProcessingContextMutable<I,U,N,A, S, T, X>
                pcxMutable = (GxProcessingContextMutable<I,U,N,A, S, T, X>)mProcessingCtx;
            GxModelMutable<N, A, S, T> model = pcxMutable.getModel();
            GxNameBridge<S> nameBridge = pcxMutable.getNameBridge();
            N doc = pcxMutable.newDocument();
            S S_MEDIATION_EXCEPTION_WRAPPER_NS = 
                nameBridge.symbolize(MediationMessageImpl.MEDIATION_EXCEPTION_WRAPPER_NS);
            // getFirstChild, not getFirstChildElement, is used, so the document's first child must
            // be the root element.
            N firstChild = model.getFirstChild(mMsgNode);
            S FIRST_CHILD = nameBridge.symbolize(model.getLocalNameAsString(firstChild));
            N root = model.createElement(doc, S_MEDIATION_EXCEPTION_WRAPPER_NS, FIRST_CHILD, MediationMessageImpl.BLANK_NS);
            // The listener context imports a deep copy into the new document so it can be appended
            // there.
            N data = mMediationListenerContext.importNodeEx(model, doc, model.getFirstChild(firstChild), true);
            model.appendChild(root, data);

            // Wrap the fault node inside the known mediation fault wrapper
            S S_MEDIATION_EXCEPTION_WRAPPER_NAME = 
                nameBridge.symbolize(MediationMessageImpl.MEDIATION_EXCEPTION_WRAPPER_NAME);
            N mediationFaults = model.createElement(
                    doc, S_MEDIATION_EXCEPTION_WRAPPER_NS, S_MEDIATION_EXCEPTION_WRAPPER_NAME, MediationMessageImpl.BLANK_NS);
            model.appendChild(mediationFaults, root);
            model.appendChild(doc, mediationFaults);
            mMsgNode = doc;
		}
		/**
		 * Each child element of the message root is one WSDL part, paired with
		 * wsdlMessagePartsInfo by position. Element parts become a new document holding a copy of
		 * the part's first child element. Type parts are renamed to the WSDL part name with no
		 * namespace. Example: children p1, p2 with infos [element, type "b"] give [copy of p1's
		 * child, element b].
		 */
		N[] createPlatformMessage(WSDLMessagePartInfo[] wsdlMessagePartsInfo, 
				MediationPathType pathType) throws MediationEngineException {
			if (mMsgNode == null) {
				throw new MediationEngineException();
			}
            GxProcessingContextMutable<I,U,N,A, S, T, X>
                pcxMutable = (GxProcessingContextMutable<I,U,N,A, S, T, X>)mProcessingCtx;
            GxModelMutable<N, A, S, T> model = pcxMutable.getModel();
            GxNameBridge<S> nameBridge = pcxMutable.getNameBridge();
            N rootCatchAll = null;
            N root = null;
            // Set only on a catch-all path whose first element is that side's wrapper. Example:
            // document, TargetFaults, UndeclaredFault, message gives UndeclaredFault as root and
            // message as the single part.
            boolean originalFault = false;
            // On catch all fault paths the message may still be wrapped in the known fault wrapper
            if (pathType != null) {
                if (pathType.equals(MediationPathType.TARGET_CATCH_ALL_FAULT_PATH)) {
                    rootCatchAll = model.getFirstChildElement(mMsgNode);
                    if (rootCatchAll != null) {
                        String rootCatchAllNamespace = model.getNamespaceURIAsString(rootCatchAll);
                        String rootCatchAllLocalName = model.getLocalNameAsString(rootCatchAll);
                        if (rootCatchAllNamespace != null
                                && rootCatchAllNamespace.equals(MediationMessageImpl.TARGET_EXCEPTION_WRAPPER_NS)
                                && rootCatchAllLocalName != null
                                && rootCatchAllLocalName.equals(MediationMessageImpl.TARGET_EXCEPTION_WRAPPER_NAME)) {
                            originalFault = true;
                        }
                    }
                } else if (pathType.equals(MediationPathType.MEDIATION_CATCH_ALL_FAULT_PATH)) {
                    rootCatchAll = model.getFirstChildElement(mMsgNode);
                    if (rootCatchAll != null) {
                        String rootCatchAllNamespace = model.getNamespaceURIAsString(rootCatchAll);
                        String rootCatchAllLocalName = model.getLocalNameAsString(rootCatchAll);
                        if (rootCatchAllNamespace != null
                                && rootCatchAllNamespace.equals(MediationMessageImpl.MEDIATION_EXCEPTION_WRAPPER_NS)
                                && rootCatchAllLocalName != null
                                && rootCatchAllLocalName.equals(MediationMessageImpl.MEDIATION_EXCEPTION_WRAPPER_NAME)) {
                            originalFault = true;
                        }
                    }
                }
            }
            // Without a matching wrapper, the root is the document's first element, even on a
            // catch-all path.
            if (originalFault) {
                if (rootCatchAll != null) {
                    root = model.getFirstChildElement(rootCatchAll);
                }
            } else {
                root = model.getFirstChildElement(mMsgNode);
            }
            Iterator<N> iterator = model.getChildElements(root).iterator();
            List<N> listN = new ArrayList<N>();
            int index = 0;
            while (iterator.hasNext()) {
                N partNode = iterator.next();
                // If there are more child elements than info entries, the array index runs past
                // the end and throws ArrayIndexOutOfBoundsException.
                if (!wsdlMessagePartsInfo[index].isType) {
                    N partNodeChild = model.getFirstChildElement(partNode);
                    N partNodeChildNewDoc = pcxMutable.newDocument();
                    N partNodeChildNew = model.importNode(partNodeChildNewDoc, partNodeChild, true);
                    model.appendChild(partNodeChildNewDoc, partNodeChildNew);

                    // Redeclare in-scope namespaces that the imported node does not declare itself
                    HashMap<String, N> namespaceMap = new HashMap<String, N>();
                    for (N nsNode : model.getNamespaceAxis(partNodeChild, true)) {
                        namespaceMap.put(model.getStringValue(nsNode), nsNode);
                    }
                    for (N nsNode : model.getNamespaceAxis(partNodeChildNew, false)) {
                        namespaceMap.remove(model.getStringValue(nsNode));
                    }
                    for (N nsNode : namespaceMap.values()) {
                        S namespace = nameBridge.symbolize(model.getStringValue(nsNode));
                        model.setNamespace(partNodeChildNew, model.getLocalNameAsString(nsNode), namespace);
                    }
                    // index always equals the list size here, so this adds at the end and keeps
                    // the part order.
                    listN.add(index, partNodeChildNew);
                } else {
                    N doc = pcxMutable.newDocument();
                    S WSDL_MESSAGE_PARTNAME = nameBridge.symbolize(wsdlMessagePartsInfo[index].partName);
                    N partNodeNoNamespace = mMediationListenerContext.RenameMessagePart(
                            model, partNode, doc, nameBridge.empty(), WSDL_MESSAGE_PARTNAME);
                    listN.add(index, partNodeNoNamespace);
                }
                index++;
            }
            return (N[]) listN.toArray();
		}
	}
	
	/**
	 * Platform-side message: the array of content items plus the invocation context. Request and
	 * response subclasses share its serialization and its conversion into mediation data.
	 */
	class PlatformMessage {
		private N[] mContent;
		private InvocationContext invocationContext;

		PlatformMessage(N[] content,  InvocationContext invocationContext) {
			mContent = content;
			this.invocationContext = invocationContext;
		}
        InvocationContext getInvocationContext() {
        	return invocationContext;
        }
		N[] getContent() {
			return mContent;
		}
    	/**
    	 * Example output: " ContentItems=2  ContentItem1=<xml>  ContentItem2=null". Errors are
    	 * appended, not thrown, so a null content array gives only the error text.
    	 */
    	public String getContentAsString() {
    		Serializer<I,U,N,A, S, T, X> serializer = SerializerFactory.create(mProcessingCtx);
        	StringBuffer strBuf = new StringBuffer(100);
         	try {
        		int contentSize = mContent.length;
        		N contentItem = null;
         		strBuf.append(new StringBuilder(" ContentItems=").append(contentSize).toString()); 
        		for (int i = 0; i < contentSize; i++) {
        			contentItem = mContent[i];
        			if (contentItem == null) {
               			strBuf.append(new StringBuilder(
                				"  ContentItem").append(i+1).append("=null").toString()); 
         				continue;
        			}
         			strBuf.append(new StringBuilder(
            				"  ContentItem").append(i+1).append("=").append(serializer.serializeNode(contentItem)).toString()); 
        		}
        	} catch (Throwable exp) {
        		strBuf.append(new StringBuilder("Error Serializing CDKMessage. Exception: ").append(exp.toString()).toString());
        	}
        	return strBuf.toString();
    	}
        
        
    	/**
    	 * Validation runs only when the operation has at least one part. The listener context
    	 * builds the document. An invalid platform message is logged with a request or response
    	 * message and rethrown. Any other failure is logged as a conversion error. Both become
    	 * MediationEngineException carrying the localized text.
    	 */
    	MediationMessageData createMediationMessageFromPlatformMessage(
    			OperationFlow<I,U,N,A, S, T, X> operationFlow,
    			QName wsdlMessageQName,
    			WSDLMessagePartInfo[] wsdlMessagePartsInfo,
    			MediationPathType pathType) throws MediationEngineException {
        	
    		try {                                  	
    			
    			if (wsdlMessagePartsInfo.length > 0) {
    			    PlatformMessageValidator.validate(mContent);
    			}
    			    			
    			N doc = mMediationListenerContext.createMediationMessageFromPlatformMessage(
    			        mProcessingCtx, mContent, wsdlMessageQName, wsdlMessagePartsInfo, pathType);    			

    			MediationMessageData message = new MediationMessageData(doc);
    			return message;
    		} catch (IllegalPlatformMessageException platformExp) {
				Object[] largs = new Object[]{operationFlow.getServiceInterfaceName(), 
						                      operationFlow.getMediationOperationName(), 
			                                  operationFlow.getMediationComponentNameURI(), 
			                                  platformExp.getMessage()};
				LocalizedMessage errMsg = null;
				// Only INPUT_PATH is reported as an invalid request; every other path type is
				// reported as an invalid target response.
				if (pathType == MediationPathType.INPUT_PATH) {
					errMsg = new LocalizedMessage(EngineMessageBundle.ME_ENGINE_INVALID_MEDIATION_OPERATION_REQUEST, largs);
				} else {
					errMsg = new LocalizedMessage(EngineMessageBundle.ME_ENGINE_INVALID_TARGET_OPERATION_RESPONSE, largs);            	
				}
				operationFlow.getLogger().error("", errMsg, platformExp);
				throw new MediationEngineException(errMsg.getMessage(), platformExp);            	
    		} catch (Throwable exp) {
				Object[] largs = new Object[]{exp.getClass().getName(), 
						                      operationFlow.getServiceInterfaceName(),
			                                  operationFlow.getMediationOperationName(), 
			                                  operationFlow.getMediationComponentNameURI()
				                             };
				LocalizedMessage errMsg = 
					new LocalizedMessage(EngineMessageBundle.ME_ENGINE_RUNTIME_CDK_TO_MEDIATION_MESSAGE_ERROR, largs);            	
				operationFlow.getLogger().error("", errMsg, exp);
				throw new MediationEngineException(errMsg.getMessage(), exp);
    		}
    	}
	}
	
	/**
	 * Keeps the RequestContext with its own type so the target invoke can derive a mutable request
	 * context from it.
	 */
	class PlatformRequestMessage extends PlatformMessage {
		private RequestContext mRequestContext;

		PlatformRequestMessage(N[] content, RequestContext requestContext) {
			super(content, requestContext);
			mRequestContext = requestContext;
		}
	    public RequestContext getRequestContext() {
	    	return mRequestContext;
	    }
    	/**
    	 * MediationEngineException is rethrown unchanged so the more specific message logged by
    	 * the base class is kept. Other failures are logged and wrapped with the input-path
    	 * message.
    	 */
    	MediationMessageData createMediationMessageForInputPath(
    			OperationFlow<I,U,N,A, S, T, X> operationFlow, 
    			MediationPath<I,U,N,A, S, T, X> path)
                throws MediationEngineException {
    		try {        
    			MediationMessageData mediationMessage = 
    				createMediationMessageFromPlatformMessage(operationFlow,
    						operationFlow.getMediationOperationInputMessageQName(),
    						operationFlow.getMediationOperationInputPartsName(),
    						path.getType());
    			return mediationMessage;    			
    		} catch (MediationEngineException exp) {
    			throw exp;
    		} catch (Throwable exp) {
				Object[] largs = new Object[]{exp.getClass().getName(), 
						                      operationFlow.getServiceInterfaceName(),
			                                  operationFlow.getMediationOperationName(), 
			                                  operationFlow.getMediationComponentNameURI()
				                             };
				LocalizedMessage errMsg = 
					new LocalizedMessage(
							EngineMessageBundle.ME_ENGINE_RUNTIME_CDK_TO_INPUT_PATH_MEDIATION_MESSAGE_ERROR,
							largs);            	
				operationFlow.getLogger().error("", errMsg, exp);
				throw new MediationEngineException(errMsg.getMessage(), exp);
    		}    		
    	}
	}

	/**
	 * Keeps the CallbackContext so fault name and reason can be read for declared faults.
	 */
	class PlatformResponseMessage extends PlatformMessage {
		private CallbackContext callbackContext;
		
		public PlatformResponseMessage(N[] content, 
				CallbackContext callbackContext) {
			super(content, callbackContext);
	        this.callbackContext = callbackContext;
		}
	    public CallbackContext getCallbackContext() {
	    	return callbackContext;
	    }
    	/**
    	 * operationNameKey selects which target operation's output message QName and parts
    	 * describe the reply.
    	 */
    	public MediationMessageData createMediationMessageForOutputPath(
    			OperationFlow<I,U,N,A, S, T, X> operationFlow, 
    			MediationPath<I,U,N,A, S, T, X> path,
    			OperationNameKey operationNameKey)
                throws MediationEngineException {
    		try {        
    			MediationMessageData mediationMessage = 
    				createMediationMessageFromPlatformMessage(operationFlow,
    						operationFlow.getTargetOperationOutputMessageQName(operationNameKey),
    						operationFlow.getTargetOperationOutputPartsName(operationNameKey),
    						path.getType());
    			return mediationMessage;    			
    		} catch (MediationEngineException exp) {
    			throw exp;
    		} catch (Throwable exp) {
				Object[] largs = new Object[]{exp.getClass().getName(), 
						                      operationFlow.getServiceInterfaceName(),
			                                  operationFlow.getMediationOperationName(), 
			                                  operationFlow.getMediationComponentNameURI()
				                             };
				LocalizedMessage errMsg = 
					new LocalizedMessage(
							EngineMessageBundle.ME_ENGINE_RUNTIME_CDK_TO_OUTPUT_PATH_MEDIATION_MESSAGE_ERROR, 
							largs);            	
				operationFlow.getLogger().error("", errMsg, exp);
				throw new MediationEngineException(errMsg.getMessage(), exp);
    		}    		
    	}
    	/**
    	 * The callback's fault name selects the target fault message. If that lookup returns null,
    	 * a bare MediationEngineException escapes unchanged through the first catch. On success
    	 * the fault name and reason from the callback are copied onto the data.
    	 */
    	public MediationMessageData createMediationMessageForTargetDeclaredFaultPath(
    			OperationFlow<I,U,N,A, S, T, X> operationFlow, 
    			MediationPath<I,U,N,A, S, T, X> path,
    			OperationNameKey operationNameKey)
			    throws MediationEngineException {
    		try {
    			QName targetOperationFaultQName = callbackContext.getFaultName();
    			QName wsdlMessageQName = operationFlow.
    				getTargetOperationFaultMessageQName(operationNameKey, targetOperationFaultQName);
    			if (wsdlMessageQName == null) {
    				throw new MediationEngineException();
    			}
    			MediationMessageData mediationMessage = 
    				createMediationMessageFromPlatformMessage(operationFlow,
    						wsdlMessageQName,
    						operationFlow.
    						   getTargetOperationFaultPartsName(operationNameKey, targetOperationFaultQName),
    						path.getType());
    			mediationMessage.setFaultQName(targetOperationFaultQName);
    			mediationMessage.setFaultReason(callbackContext.getFaultReason());
    			return mediationMessage;
    		} catch (MediationEngineException exp) {
    			throw exp;
    		} catch (Throwable exp) {
				// The component URI for this message is read through the operation context's
				// component context, unlike the other builders.
				Object[] largs = new Object[]{exp.getClass().getName(), 
						                      operationFlow.getServiceInterfaceName(), 
						                      operationFlow.getMediationOperationName(), 
						                      operationFlow.getMediationOperationContext().
						                           getFlowContext().getComponentContext().getURI()
				                             };
				LocalizedMessage errMsg = 
					new LocalizedMessage(
						EngineMessageBundle.ME_ENGINE_RUNTIME_CDK_TO_FAULT_PATH_MEDIATION_MESSAGE_ERROR2, 
						largs);            	
				operationFlow.getLogger().error("", errMsg, exp);
				throw new MediationEngineException(errMsg.getMessage(), exp);
    		}
    	}		
	}
	
	/**
	 * Wraps a runtime exception and builds generated fault documents from it.
	 * convertForTargetFaultPath calls the one-argument builders, which PlatformSOAPException can
	 * override.
	 */
	class PlatformException {
		ServiceRuntimeException mSRE;

		PlatformException(ServiceRuntimeException e) {
			mSRE = e;
		}
		ServiceRuntimeException getException() {
			return mSRE;
		}
        /**
         * On catch-all paths the result is document, TargetFaults, UndeclaredFault, with both in
         * the target wrapper namespace. Otherwise it is document, UndeclaredFault, in the
         * namespace ExceptionsSchema gives. The fault QName is left null and only the reason is
         * stored.
         */
        MediationMessageData createMediationMessageForTargetUnDeclaredFaultPath(
                MediationPath<I,U,N,A, S, T, X> path, String message, String reason) {          	            
            boolean isCatchAll = path.getType().equals(MediationPathType.TARGET_CATCH_ALL_FAULT_PATH);
            String rootName = "UndeclaredFault";
            QName faultQName = ExceptionsSchema.getFaultQName(rootName);
            
            GxProcessingContextMutable<I,U,N,A, S, T, X>
                pcxMutable = (GxProcessingContextMutable<I,U,N,A, S, T, X>)mProcessingCtx;
            GxModelMutable<N, A, S, T> model = pcxMutable.getModel();
            GxNameBridge<S> nameBridge = pcxMutable.getNameBridge();
            N doc = pcxMutable.newDocument();
            S FAULT_QNAME_NAMESPACE = nameBridge.symbolize(faultQName.getNamespaceURI());        	
            S ROOT_NAME = nameBridge.symbolize(rootName);
            N root = null;
            if (isCatchAll) {
                S S_TARGET_EXCEPTION_WRAPPER_NS = 
                    nameBridge.symbolize(MediationMessageImpl.TARGET_EXCEPTION_WRAPPER_NS);
                root = model.createElement(doc, S_TARGET_EXCEPTION_WRAPPER_NS, ROOT_NAME, MediationMessageImpl.BLANK_NS);
                
                // Wrap the root target fault node inside another known fault
                S S_TARGET_EXCEPTION_WRAPPER_NAME = 
                    nameBridge.symbolize(MediationMessageImpl.TARGET_EXCEPTION_WRAPPER_NAME);
                N wrapper = model.createElement(
                        doc, S_TARGET_EXCEPTION_WRAPPER_NS, S_TARGET_EXCEPTION_WRAPPER_NAME, MediationMessageImpl.BLANK_NS);
                model.appendChild(wrapper, root);
 
                // Append the wrapper to the document
                model.appendChild(doc, wrapper);
            } else {
                // In the non-catch-all case the root uses the namespace from ExceptionsSchema
                // rather than the wrapper namespace.
                root = model.createElement(doc, FAULT_QNAME_NAMESPACE, ROOT_NAME, MediationMessageImpl.BLANK_NS);
                model.appendChild(doc, root);
            }
            // A SOAP exception with no detail passes a null message, so the message element is
            // left out.
            if (message != null) {
                S S_BLANK_NS = nameBridge.symbolize(MediationMessageImpl.BLANK_NS);
                S MESSAGE = nameBridge.symbolize("message");
                N childNode = model.createElement(doc, S_BLANK_NS, MESSAGE, MediationMessageImpl.BLANK_NS);
                N childTextNode = model.createText(doc, message);
                model.appendChild(childNode, childTextNode);
                model.appendChild(root, childNode);
            }
            MediationMessageData data = new MediationMessageData(doc);
            data.setFaultQName(null);
            data.setFaultReason(reason);
            return data;
        }        	
        /**
         * Unlike the undeclared builder, the root element is always in the namespace of
         * TIMEOUT_FAULT_QNAME, even inside the target wrapper, and the message element is always
         * added.
         */
        MediationMessageData createMediationMessageForTargetTimeoutFaultPath(
                        MediationPath<I,U,N,A, S, T, X> path, String message, String reason) {
            boolean isCatchAll = path.getType().equals(MediationPathType.TARGET_CATCH_ALL_FAULT_PATH);
            String rootName = "TimeoutFault";
            QName faultQName = MediationMessageImpl.TIMEOUT_FAULT_QNAME;
            
            GxProcessingContextMutable<I,U,N,A, S, T, X>
               pcxMutable = (GxProcessingContextMutable<I,U,N,A, S, T, X>)mProcessingCtx;
            GxModelMutable<N, A, S, T> model = pcxMutable.getModel();
            GxNameBridge<S> nameBridge = pcxMutable.getNameBridge();
            N doc = pcxMutable.newDocument();
            S FAULT_QNAME_NAMESPACE = nameBridge.symbolize(faultQName.getNamespaceURI());           
            S ROOT_NAME = nameBridge.symbolize(rootName);
            N root = model.createElement(doc, FAULT_QNAME_NAMESPACE, ROOT_NAME, MediationMessageImpl.BLANK_NS);
            
            if (isCatchAll) {
                S S_TARGET_EXCEPTION_WRAPPER_NS = 
                    nameBridge.symbolize(MediationMessageImpl.TARGET_EXCEPTION_WRAPPER_NS);
                S S_TARGET_EXCEPTION_WRAPPER_NAME = 
                    nameBridge.symbolize(MediationMessageImpl.TARGET_EXCEPTION_WRAPPER_NAME);
                N wrapper = model.createElement(
                        doc, S_TARGET_EXCEPTION_WRAPPER_NS, S_TARGET_EXCEPTION_WRAPPER_NAME, MediationMessageImpl.BLANK_NS);
                model.appendChild(wrapper, root);
                
                // Append the wrapper to the document
                model.appendChild(doc, wrapper);
            } else {
            	model.appendChild(doc, root);
            }
            
            S S_BLANK_NS = nameBridge.symbolize(MediationMessageImpl.BLANK_NS);
             S MESSAGE = nameBridge.symbolize("message");
            N childNode = model.createElement(doc, S_BLANK_NS, MESSAGE, MediationMessageImpl.BLANK_NS);
            N childTextNode = model.createText(doc, message);
            model.appendChild(childNode, childTextNode);
            model.appendChild(root, childNode);
            
            MediationMessageData data = new MediationMessageData(doc);
            data.setFaultQName(null);
            data.setFaultReason(reason);
            return data;
            
        }
        /**
         * The exception's toString becomes both the message text and the fault reason.
         */
        MediationMessageData createMediationMessageForTargetTimeoutFaultPath(
                        MediationPath<I,U,N,A, S, T, X> path) {
            return createMediationMessageForTargetTimeoutFaultPath(
                    path, mSRE.toString(), mSRE.toString());
        }
		/**
		 * Same as above for undeclared faults. PlatformSOAPException replaces this with
		 * detail-based text.
		 */
		MediationMessageData createMediationMessageForTargetUnDeclaredFaultPath(
				MediationPath<I,U,N,A, S, T, X> path) {
		    return createMediationMessageForTargetUnDeclaredFaultPath(
		            path, mSRE.toString(), mSRE.toString());
		}
	}
	
	/**
	 * Overrides only the undeclared builder, so a SOAP exception that is a TimeoutException still
	 * gets the toString-based timeout document.
	 */
	class PlatformSOAPException extends PlatformException {
		SOAPException mSOAPException;

		PlatformSOAPException(SOAPException se) {
			super(se);
			mSOAPException = se;
		}
    	/**
    	 * The message is the serialized first child of the SOAP detail, or null when detail is
    	 * missing or empty. The reasons are joined with no separator, e.g. ["Bad","Input"] becomes
    	 * "BadInput".
    	 */
    	MediationMessageData createMediationMessageForTargetUnDeclaredFaultPath(
    			MediationPath<I,U,N,A, S, T, X> path) {
    		N detailData = mMediationListenerContext.getSOAPDetail(mSOAPException);
    		String message = null;
    		if (detailData != null) {
    		    N messageNode = mProcessingCtx.getModel().getFirstChild(detailData);
                if (messageNode != null) {
                    Serializer<I,U,N,A, S, T, X> serializer = SerializerFactory.create(mProcessingCtx);    			
                    message = serializer.serializeNode(messageNode);
                }
    		}
            // The loop needs getReason() to return a non-null array.
            String[] reasonArr = mSOAPException.getReason();
            StringBuilder reason = new StringBuilder();
            for (String reasonItem : reasonArr) {
            	reason.append(reasonItem);
            }
    		return createMediationMessageForTargetUnDeclaredFaultPath(path,
    		        message, reason.toString());
    	}
	}
}
