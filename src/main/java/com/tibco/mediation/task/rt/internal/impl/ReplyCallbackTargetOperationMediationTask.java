/*
 * Receives the outcome of a call to a target operation and resumes the mediation flow on the
 * stored exchange. The constructor captures the exchange, task context, context parameter
 * configurations, logger, target operation key and operation name, and all three callbacks share
 * them. invoke handles a reply or a declared fault. It wraps the reply in a holder, picks the
 * output or target-fault path, optionally validates a normal reply, builds a message context, and
 * stores the response and key on the exchange. onException routes a failure to the target-fault
 * path, and onCompletion moves to the end path. Each callback resets the last executed task index
 * to LAST_TASK and then calls handleResponseFromTargetOperationMediationTask, except where invoke
 * catches a failure.
 */
package com.tibco.mediation.task.rt.internal.impl;

import com.tibco.amf.platform.runtime.extension.context.CallbackContext;
import com.tibco.amf.platform.runtime.extension.context.RequestContext;
import com.tibco.amf.platform.runtime.extension.exception.SOAPException;
import com.tibco.amf.platform.runtime.extension.support.GenericReplyCallback;
import com.tibco.amf.sca.model.extensionpoints.ContextDirection;
import com.tibco.amf.sca.model.extensionpoints.Wsdl11InterfaceContextParameter;
import com.tibco.amsb.core.engine.EngineLoggerUtil;
import com.tibco.amsb.core.engine.EngineMessageBundle;
import com.tibco.amsb.core.engine.PlatformMessageDataValidationException;
import com.tibco.amsb.core.engine.flow.manager.OperationNameKey;
import com.tibco.amsb.core.engine.internal.PlatformResponseMessageHolder;
import com.tibco.amsb.core.engine.processor.MediationMessageImpl;
import com.tibco.amsb.core.engine.processor.MediationPathStatus;
import com.tibco.mediation.task.rt.internal.InternalExchange;
import com.tibco.mediation.task.rt.internal.context.InternalTaskContext;
import com.tibco.mediation.task.rt.internal.context.MediationPathType;
import com.tibco.mediation.task.rt.internal.context.impl.InternalMessageContextImpl;
import com.tibco.neo.localized.LocalizedMessage;

import java.util.List;

import javax.xml.namespace.QName;

import org.osoa.sca.ServiceRuntimeException;
import org.slf4j.Logger;

abstract public class ReplyCallbackTargetOperationMediationTask<I, U, N extends I, A extends I, S, T, X, M> 
																			implements GenericReplyCallback<M> {

	/**
	 * Identifies the target operation. It is used to look up the output message QName and part
	 * names for validation, and it is set on the exchange before the flow resumes.
	 */
	OperationNameKey 									mTargetOperationNameKey;
	/**
	 * Context parameter configurations given to every InternalMessageContextImpl this callback
	 * creates.
	 */
	List<Wsdl11InterfaceContextParameter>				mCtxParameterConfigs;
	InternalExchange<I, U, N, A, S, T, X> 				mExchange;
	InternalTaskContext<I, U, N, A, S, T, X> 			mInternalTaskContext;
	Logger									 			mLogger;
	/**
	 * Operation name passed to every message context. onException also logs it, while invoke logs
	 * the callback context's operation name instead.
	 */
	String												mOperationName;

	/**
	 * Only stores references. Nothing is called on the exchange or context until a callback fires.
	 */
	public ReplyCallbackTargetOperationMediationTask(InternalTaskContext<I, U, N, A, S, T, X> taskContext,
						 							 InternalExchange<I, U, N, A, S, T, X> exchange,
						 							 List<Wsdl11InterfaceContextParameter> parameterConfigs, 
						 							 Logger logger, OperationNameKey key, String opName){
		this.mExchange = exchange;
		this.mLogger = logger;
		this.mInternalTaskContext = taskContext;
		this.mTargetOperationNameKey = key;
		this.mCtxParameterConfigs = parameterConfigs;
		this.mOperationName = opName;
	}

	@Override
	public void invoke(CallbackContext callbackContext, M replyMessage){
		
		// A new status object is created for each callback and handed to
		// handleResponseFromTargetOperationMediationTask when processing resumes.
		MediationPathStatus mediationPathStatus = new MediationPathStatus();
		
		try {
			// The reply must be an Object[]. Any other type throws ClassCastException, which the
			// last catch answers to the caller as an undeclared fault.
			N[] messageArray = (N[])replyMessage;

			PlatformResponseMessageHolder<I, U, N, A, S, T, X> responseMsgHolder = null;
			responseMsgHolder = new PlatformResponseMessageHolder<I, U, N, A, S, T, X>(
												messageArray, callbackContext, mExchange.getXMLProcessingContext());
			// The direction starts as OUTPUT and becomes FAULT only when the callback context
			// reports a fault. The same value is later passed to the message context, so it must
			// be settled before that context is built.
			ContextDirection direction = ContextDirection.OUTPUT;
			if (responseMsgHolder.getCallbackContext().isFault()) { 
				direction = ContextDirection.FAULT;
				// The content string and the log arguments are built only when debug is enabled,
				// and the trace message only when trace is also enabled.
				if (mLogger.isDebugEnabled()){
					Object[] largs = {mExchange.getComponentContext().getURI(),
							  		  callbackContext.getOperationName().getLocalPart(),
							  		  callbackContext.getRequestContext().getCorrelationID(),
							  		  callbackContext.getRequestContext().getContextID(),
							  		  callbackContext.getRequestContext().getParentContextID(),
							  		  Thread.currentThread().getId(),
							  		  responseMsgHolder.getContentAsString()};
					LocalizedMessage debugMsg = new LocalizedMessage(EngineMessageBundle.TARGET_OPERATION_DECLARED_FAULT, largs);
					mLogger.debug("", debugMsg);			
					if (mLogger.isTraceEnabled()){
						String faultNameStr = null;
						QName faultQName = responseMsgHolder.getCallbackContext().getFaultName();
						// Without a fault name, faultNameStr stays null and the prefix reads
						// "FaultName=null". A name with namespace "urn:a" and local part "Bad"
						// gives "urn:a.Bad".
						if (faultQName != null){
							faultNameStr = new StringBuilder(String.valueOf(faultQName.getNamespaceURI())).append(".")
																				.append(faultQName.getLocalPart())
																				.toString();
						}
						String msgPrefix = new StringBuilder("ReceivedFault: FaultName=")
														.append(faultNameStr)
														.append(",  FaultReason=")
														.append(responseMsgHolder.getCallbackContext().getFaultReason())
														.append(", ")
														.toString();
						String traceMsg = EngineLoggerUtil.createTraceMsg(mInternalTaskContext.getMediationTaskId(), 
			  						           Thread.currentThread(), getClass(), "invoke", 
			  						           msgPrefix,
			  						           responseMsgHolder.getContentAsString());
		  					mLogger.trace(traceMsg);				   
					}
				}
				// Declared faults go to TARGET_FAULT_PATH and skip the data validation that normal
				// replies get.
				mExchange.switchMediationPath(MediationPathType.TARGET_FAULT_PATH);
			}
			else {
				if (mLogger.isDebugEnabled()){
					Object[] largs = {mExchange.getComponentContext().getURI(),
							  		  callbackContext.getOperationName().getLocalPart(),
							  		  callbackContext.getRequestContext().getCorrelationID(),
							  		  callbackContext.getRequestContext().getContextID(),
							  		  callbackContext.getRequestContext().getParentContextID(),
							  		  Thread.currentThread().getId(),
							  		  responseMsgHolder.getContentAsString()};
					LocalizedMessage debugMsg = new LocalizedMessage(EngineMessageBundle.TARGET_OPERATION_RESPONSE, largs);
					mLogger.debug("", debugMsg);											  		  
					if (mLogger.isTraceEnabled()){
						String traceMsg = EngineLoggerUtil.createTraceMsg(mInternalTaskContext.getMediationTaskId(), 
			  						           Thread.currentThread(), this.getClass(), "invoke", "ReceivedReply: ", 
			  						           responseMsgHolder.getContentAsString());
		  					mLogger.trace(traceMsg);											   
					}
				}			
				// Validate the response message
				if (mExchange.getOperationFlow().getOperationContext().getFlowContext().validateMessageData()){
					mExchange.getMediationListenerContext().validateMessageData(mExchange.getXMLProcessingContext(), 
									messageArray,
									mExchange.getOperationFlow().getTargetOperationOutputMessageQName(mTargetOperationNameKey), 
									mExchange.getOperationFlow().getTargetOperationOutputPartsName(mTargetOperationNameKey),
									mExchange.getWSDLMessageValidator()); 
				}
				// A normal reply continues on OUTPUT_PATH.
				mExchange.switchMediationPath(MediationPathType.OUTPUT_PATH);
			}			       

			// create the internal message context impl
			InternalMessageContextImpl<I, U, N, A, S, T, X> ctx = new InternalMessageContextImpl<I, U, N, A, S, T, X>(
	    				responseMsgHolder.getCallbackContext(), 
	    				mCtxParameterConfigs, 
	    				direction, mOperationName, mExchange.getXMLProcessingContext(), mExchange.getMediationListenerContext());

			// set the response message and its context on the exchange
			mExchange.setResponseMessageFromPlatform(responseMsgHolder.getContent(), 
					responseMsgHolder.getCallbackContext(), ctx);

			// The target key is recorded before resuming, so later tasks on the chosen path see
			// which operation replied.
			mExchange.setTargetOperationNameKey(mTargetOperationNameKey);

			// reset last executed task index
			mExchange.setLastExecutedTaskIndex(MediationPathStatus.LAST_TASK);

			// continue processing the message in the mediation model
			mExchange.handleResponseFromTargetOperationMediationTask(mediationPathStatus);

		} catch (PlatformMessageDataValidationException validationExp){
			// A reply that fails validation is logged with the interface, operation, component and
			// validation text. It is then converted into a ServiceRuntimeException and sent as an
			// undeclared fault, and this catch does not resume the flow.
			Object[] largs = {mExchange.getOperationFlow().getServiceInterfaceName(),
		    				  mExchange.getOperationFlow().getMediationOperationName(),
		    				  mExchange.getOperationFlow().getMediationComponentNameURI(),
		    				  validationExp.getMessage()};
			LocalizedMessage errMsg = new LocalizedMessage(EngineMessageBundle.ME_ENGINE_INVALID_TARGET_OPERATION_RESPONSE, largs);
			mLogger.error("", errMsg, validationExp);
	    	ServiceRuntimeException sre = mExchange.getMediationListenerContext()
								.createServiceRuntimeExceptionFromPlatformMessageDataValidationException(
									validationExp, 
									EngineMessageBundle.ME_ENGINE_INVALID_TARGET_OPERATION_RESPONSE
									.toString());
			// The exchange is passed in so the fault answers the original mediation operation.
			mExchange.getMediationListenerContext().sendMediationOperationUndeclaredFault(mExchange, sre);					
		} catch (Throwable exp){
	    	// Other failures are logged and answered to the caller as an undeclared fault.
	    	Object[] largs = {exp.getClass().getName(),
	    					  mExchange.getOperationFlow().getServiceInterfaceName(),
	    					  mExchange.getOperationFlow().getMediationOperationName(),
	    					  mExchange.getOperationFlow().getMediationComponentNameURI()};
			LocalizedMessage errMsg = new LocalizedMessage(EngineMessageBundle.ME_ENGINE_RUNTIME_REPLY_PROCESS_ERROR, largs);
			mLogger.error("", errMsg, exp);
			mExchange.getMediationListenerContext().sendMediationOperationUndeclaredFault(mExchange, new ServiceRuntimeException(errMsg.getMessage(), exp));
		}
	}

	@Override
	public void onException(ServiceRuntimeException exception){
		
		// As in invoke, a fresh status is created here for the resumption at the end of this
		// method.
		MediationPathStatus mediationPathStatus = new MediationPathStatus();
				
		// There is no callback context here, so the log uses mOperationName and the exchange's own
		// request context.
		if (mLogger.isDebugEnabled()){
			Object[] largs = {mExchange.getComponentContext().getURI(),
					  		  mOperationName,
					  		  mExchange.getRequestContext().getCorrelationID(),
					  		  mExchange.getRequestContext().getContextID(),
					  		  mExchange.getRequestContext().getParentContextID(),
					  		  Thread.currentThread().getId(),
					  		  exception.toString()};
			LocalizedMessage debugMsg = new LocalizedMessage(EngineMessageBundle.TARGET_OPERATION_UNDECLARED_FAULT, largs);
			mLogger.debug("", debugMsg);			
		}

		// use the exception as the fault message on the target fault path
		InternalMessageContextImpl<I, U, N, A, S, T, X> ctx;
		// Three cases: the exception itself is a SOAPException, its direct cause is one, or
		// neither. In the first two the SOAPException feeds both the context and the fault
		// message. Only the immediate cause is examined, not deeper causes.
		if (exception instanceof SOAPException){
			ctx = new InternalMessageContextImpl<I, U, N, A, S, T, X>(
													(SOAPException)exception, 
													mCtxParameterConfigs, 
													ContextDirection.FAULT, mOperationName, 
													mExchange.getXMLProcessingContext(),
													mExchange.getMediationListenerContext());
			// In every branch the key is set before the path switch, matching the order used in
			// invoke.
			mExchange.setTargetOperationNameKey(mTargetOperationNameKey);
			mExchange.switchMediationPath(MediationPathType.TARGET_FAULT_PATH, 
					new MediationMessageImpl((SOAPException)exception, ctx,
							mExchange.getXMLProcessingContext(), 
							mExchange.getMediationListenerContext()));
		}
		else if (exception.getCause() instanceof SOAPException){
			ctx = new InternalMessageContextImpl<I, U, N, A, S, T, X>(
													(SOAPException)exception.getCause(), 
													mCtxParameterConfigs, 
													ContextDirection.FAULT, mOperationName, 
													mExchange.getXMLProcessingContext(), 
													mExchange.getMediationListenerContext());
			mExchange.setTargetOperationNameKey(mTargetOperationNameKey);
			mExchange.switchMediationPath(MediationPathType.TARGET_FAULT_PATH, 
					new MediationMessageImpl((SOAPException)exception.getCause(), ctx, 
							mExchange.getXMLProcessingContext(), 
							mExchange.getMediationListenerContext()));
		}
		else {
			// The cast selects the SOAPException constructor for the null argument. The message
			// below then wraps the ServiceRuntimeException itself.
			ctx = new InternalMessageContextImpl<I, U, N, A, S, T, X>((SOAPException)null, 
													mCtxParameterConfigs, 
													ContextDirection.FAULT, mOperationName, 
													mExchange.getXMLProcessingContext(),
													mExchange.getMediationListenerContext());
			mExchange.setTargetOperationNameKey(mTargetOperationNameKey);
			mExchange.switchMediationPath(MediationPathType.TARGET_FAULT_PATH, 
					new MediationMessageImpl(exception, ctx,
							mExchange.getXMLProcessingContext(),
							mExchange.getMediationListenerContext()));
		}

		// reset last executed task index
		mExchange.setLastExecutedTaskIndex(MediationPathStatus.LAST_TASK);

		// continue processing the message in the mediation model
		mExchange.handleResponseFromTargetOperationMediationTask(mediationPathStatus);
	}

	/**
	 * Ends the flow on END_PATH without storing any response message or key; the request context
	 * argument is not used.
	 */
	public void onCompletion(RequestContext requestCtx){
		mExchange.switchMediationPath(MediationPathType.END_PATH);

		// reset last executed task index
		mExchange.setLastExecutedTaskIndex(MediationPathStatus.LAST_TASK);
		
		// Resumption follows the same sequence as the other callbacks: path switch, index reset,
		// then a fresh status passed to the exchange.
		MediationPathStatus mediationPathStatus = new MediationPathStatus();
		mExchange.handleResponseFromTargetOperationMediationTask(mediationPathStatus);
	}
}
