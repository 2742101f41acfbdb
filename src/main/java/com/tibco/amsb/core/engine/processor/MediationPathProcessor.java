/*
 * Drives one mediation exchange through its configured paths and then answers the caller through
 * the exchange's listener context. A request first runs the main input path, then input sub-paths
 * picked by the exchange's current rule case. It then runs an output path or a target fault path,
 * followed by a reply path or a mediation fault path. The exchange's path type, rule case and
 * mediation message carry state between these steps. When a path sets the shared
 * MediationPathStatus to async, every method returns at once, and the public handle* callbacks
 * later resume from the exchange's stored path type. Each outcome ends in a reply, a declared
 * fault, an undeclared fault or an on-completion message.
 */
package com.tibco.amsb.core.engine.processor;

import com.tibco.amf.platform.runtime.extension.context.EndpointContext;
import com.tibco.amf.platform.runtime.extension.context.MutableInvocationContext;
import com.tibco.amf.platform.runtime.extension.exception.RedeliverMessageException;
import com.tibco.amf.platform.runtime.extension.exception.StopRedeliverMessageException;
import com.tibco.amf.sca.model.extensionpoints.ContextDirection;
import com.tibco.amsb.core.common.ExceptionsSchema;
import com.tibco.amsb.core.engine.EngineLoggerUtil;
import com.tibco.amsb.core.engine.EngineMessageBundle;
import com.tibco.amsb.core.engine.MediationEngineException;
import com.tibco.amsb.core.engine.MediationMessageRedeliveryException;
import com.tibco.amsb.core.engine.context.ContextParameterUtil;
import com.tibco.amsb.core.engine.context.MessageExchangePattern;
import com.tibco.amsb.core.engine.flow.manager.MediationTaskOutputDataError;
import com.tibco.amsb.core.engine.flow.manager.OperationFlow;
import com.tibco.amsb.core.engine.internal.OutboundContextKey;
import com.tibco.amsb.core.engine.internal.PlatformResponseMessageHolder;
import com.tibco.mediation.task.rt.fault.TaskFault;
import com.tibco.mediation.task.rt.internal.InternalExchange;
import com.tibco.mediation.task.rt.internal.context.InternalMessageContext;
import com.tibco.mediation.task.rt.internal.context.MediationPathType;
import com.tibco.neo.localized.LocalizedMessage;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.xml.namespace.QName;

import org.osoa.sca.ServiceRuntimeException;
import org.slf4j.Logger;

/**
 * The type parameters are only passed through to InternalExchange, OperationFlow, MediationPath
 * and MediationMessageImpl; this class never inspects values of those types itself.
 */
public class MediationPathProcessor<I, U, N extends I, A extends I, S, T, X> {

	/**
	 * Must be set before any processing method runs, because every error and debug branch calls it
	 * without a null check.
	 */
	private Logger mLogger = null;

	public MediationPathProcessor() {
	}

	public MediationPathProcessor(Logger logger, EndpointContext epCtx) {
		mLogger = logger;
	}

	
	/**
	 * Passes a null fault name, so the fault path is chosen from the exception and the current
	 * mediation message rather than by name.
	 */
	private void executeMediationFaultPath(InternalExchange<I, U, N, A, S, T, X> exchange, MediationPathStatus mediationPathStatus, Throwable exception) 
		throws MediationMessageRedeliveryException, MediationEngineException, Exception
	{
		executeMediationFaultPath(exchange, mediationPathStatus, exception, null);
	}

	/**
	 * Picks a mediation fault path, rebuilds the exchange's message for it and runs it. With no
	 * fault name, the QName starts as the current message's fault QName and is then overridden by
	 * the kind of cause. A MediationPathTransferException takes the target fault QName, or
	 * UndeclaredFault if none is found. A TaskFault maps to MediationTaskFault, and any other
	 * cause maps to MediationTaskRuntimeFault. For example, a MediationPathException wrapping a
	 * TaskFault selects the path for MediationTaskFault and sets the rule case to its local part.
	 */
	@SuppressWarnings("unchecked")
	private void executeMediationFaultPath(InternalExchange<I, U, N, A, S, T, X> exchange, MediationPathStatus mediationPathStatus, Throwable exception, String faultName) 
		throws MediationMessageRedeliveryException, MediationEngineException, Exception
	{
		try {
			MediationPath<I, U, N, A, S, T, X> mediationPath = null;
			OperationFlow<I, U, N, A, S, T, X> operationFlow = exchange.getOperationFlow();
			Throwable cause = exception;

			if (faultName == null) { 
				QName faultQName = exchange.getMediationMessage().getFaultQName(); 
				// Path exceptions are only wrappers, so the wrapped cause decides the fault; any
				// other exception is classified as itself.
				if (exception instanceof MediationPathException) { 
					cause = exception.getCause(); 
				} 
				if (cause != null) { 
					if (cause instanceof MediationPathTransferException) { 
						MediationPathTransferException transfer = (MediationPathTransferException)cause; 
						if (transfer.getFaultMessage() != null) { 
							// A platform fault message from the target takes precedence: its QName
							// is looked up from the target operation's fault key and the fault
							// name in the message's callback context.
							faultQName = exchange.getOperationFlow().getTargetOperationFaultMessageQName(transfer.getTargetOperationFaultMessageKey(), transfer.getFaultMessage().getCallbackContext().getFaultName()); 
						} else if (transfer.getFaultMediationMessage() != null) { 
							faultQName = transfer.getFaultMediationMessage().getFaultQName(); 
						} 
						// Covers a transfer whose fault messages carry no QName, so the lookup on
						// the next steps never receives null.
						if (faultQName == null) { 
							faultQName = ExceptionsSchema.getFaultQName("UndeclaredFault"); 
						} 
					} else if (cause instanceof TaskFault) { 
						faultQName = ExceptionsSchema.getFaultQName("MediationTaskFault"); 
					} else if (cause instanceof MediationTaskOutputDataError) { 
						faultQName = ExceptionsSchema.getFaultQName("MediationTaskRuntimeFault"); 
					} else { // all else as MediationTaskRuntimeFault 
						faultQName = ExceptionsSchema.getFaultQName("MediationTaskRuntimeFault"); 
					} 
				} 
				// Reached when there is no cause and the current message has no fault QName; the
				// runtime fault path is then the default.
				if (faultQName == null) { 
					faultQName = ExceptionsSchema.getFaultQName("MediationTaskRuntimeFault"); 
				} 
				mediationPath = operationFlow.getMediationFaultPath(faultQName); 

				// The local part is stored as the rule case so that a later resume
				// (handleResponseFromInvokeOperationMediationTaskInMediationFaultPath) can find
				// this same fault path again by name.
				exchange.setCurrentRuleCase(faultQName.getLocalPart());
			} else { 
				// On the named branch `cause` stays as passed; the callers of this branch pass
				// null, so only the catch-all conversion below can change the message.
				mediationPath = operationFlow.getMediationFaultPath(faultName);
				exchange.setCurrentRuleCase(faultName);
			} 

			// Factories below receive this flag, so the fault message built for a catch-all path
			// can differ from one built for a named fault path.
			boolean catchAll = false;
			if (mediationPath.getType().equals(MediationPathType.MEDIATION_CATCH_ALL_FAULT_PATH)) {
				catchAll = true;
			}

			// A cause means a new fault message must be built for the chosen path and installed
			// with switchMediationPath before the path runs; skipping the switch would run the
			// path against the old message.
			if (cause != null) {
				if (cause instanceof MediationPathTransferException) {
					MediationPathTransferException transfer = (MediationPathTransferException)cause; 
					MediationMessageImpl<I, U, N, A, S, T, X> mediationMsg = transfer.getFaultMediationMessage(); 
					if (transfer.getFaultMessage() != null) { 
						// The platform fault content is wrapped in a new mediation message,
						// replacing the one held by the transfer, and reuses the transfer's
						// message context and the exchange's XML and listener contexts.
						mediationMsg = new MediationMessageImpl<I, U, N, A, S, T, X>((N[])transfer.faultMessage.getContent(), transfer.getFaultMessage().getCallbackContext(), transfer.getMessageContext(), exchange.getXMLProcessingContext(), exchange.getMediationListenerContext()); 
					} 
					mediationMsg.convertForTargetFaultPath(exchange.getOperationFlow(), mediationPath, transfer.getTargetOperationFaultMessageKey()); 
					exchange.switchMediationPath(mediationPath.getType(), mediationMsg); 
				} else if (cause instanceof TaskFault) { 
					MediationMessageImpl<I, U, N, A, S, T, X> mediationMsg = MediationExceptionMessageFactory.createMediationTaskFaultMessage(exchange, (TaskFault)cause, catchAll); 
					exchange.switchMediationPath(mediationPath.getType(), mediationMsg); 
				} else if (cause instanceof MediationTaskOutputDataError) { 
					MediationMessageImpl<I, U, N, A, S, T, X> mediationMsg = MediationExceptionMessageFactory.createMediationTaskRuntimeFaultMessage(exchange, cause, catchAll); 
					exchange.switchMediationPath(mediationPath.getType(), mediationMsg); 
				} else { // all else as MediationTaskRuntimeFault 
					MediationMessageImpl<I, U, N, A, S, T, X> mediationMsg = MediationExceptionMessageFactory.createMediationTaskRuntimeFaultMessage(exchange, cause, catchAll); 
					exchange.switchMediationPath(mediationPath.getType(), mediationMsg); 
				} 
			} else { 
				// With no cause, a named fault path runs on the current message unchanged; only a
				// catch-all path needs the message converted and the exchange switched.
				if (catchAll) { 
					MediationMessageImpl<I, U, N, A, S, T, X> message = (MediationMessageImpl<I, U, N, A, S, T, X>)exchange.getMediationMessage(); 
					message.convertForMediationCatchAllFaultPath(); 
					exchange.switchMediationPath(mediationPath.getType(), message); 
				} 
			} 

			// Arriving from a non-fault path resets the last executed task index to LAST_TASK;
			// when already inside a mediation fault path, such as when resuming after an async
			// invoke, the stored index is left as it is.
			if ((exchange.getLastExecutedMediationPath() != MediationPathType.MEDIATION_FAULT_PATH) && (exchange.getLastExecutedMediationPath() != MediationPathType.MEDIATION_CATCH_ALL_FAULT_PATH)) { 
				exchange.setLastExecutedTaskIndex(MediationPathStatus.LAST_TASK); 
			} 

			mediationPath.execute(exchange, mediationPathStatus); 
			// Async means the path is waiting; the caller must check the same status and stop too.
			if (mediationPathStatus.isAsync()) { 
				return; 
			} 
		} catch (MediationPathException e) { 
			return; 
		} 
	}

	/**
	 * Convenience overload that resolves the fault from `cause` alone.
	 */
	private void processMediationFault(InternalExchange<I, U, N, A, S, T, X> exchange, MediationPathStatus mediationPathStatus, Throwable cause)
	{ 
		processMediationFault(exchange, mediationPathStatus, cause, null); 
	} 

	/**
	 * Runs a mediation fault path and sends the result. If the path ends at END_PATH, an IN_ONLY
	 * operation gets an on-completion message and others get the declared fault. Any other final
	 * path type also sends the fault. No MediationPathException branch is needed, because
	 * executeMediationFaultPath absorbs that type. Every error path ends in an undeclared fault.
	 */
	private void processMediationFault(InternalExchange<I, U, N, A, S, T, X> exchange, MediationPathStatus mediationPathStatus, Throwable cause, String faultName)
	{ 
		OperationFlow<I, U, N, A, S, T, X> operationFlow = exchange.getOperationFlow(); 
		MessageExchangePattern mediationOperationMEP = operationFlow.getMessageExchangePattern(); 

		try { 
			executeMediationFaultPath(exchange, mediationPathStatus, cause, faultName);
			if (mediationPathStatus.isAsync()) {
				return;
			}

			MediationPathType mediationPathType = exchange.getMediationPathType();
			if (MediationPathType.END_PATH == mediationPathType) {
				if (MessageExchangePattern.IN_ONLY == mediationOperationMEP) {
					sendMediationOperationOnCompletionMessage(exchange);
				} else {
					sendMediationOperationFault(exchange);
				}
			} else { 
				sendMediationOperationFault(exchange);
			} 
		} catch (MediationMessageRedeliveryException exp) {
			// The redelivery error code is turned into the matching platform exception before
			// replying.
			handleMediationMessageRedeliveryException(exchange, exp);
		} catch (MediationEngineException exp) {
			sendMediationOperationUndeclaredFault(exchange, new ServiceRuntimeException(exp.getMessage()));
		} catch (Throwable exp) {
			// Unexpected errors are logged with the current path's name, then reported to the
			// caller as an undeclared fault wrapping the original exception.
			Object[] largs = {exp.getClass().getName(), 
				EngineLoggerUtil.getMediationPathName(exchange.getMediationPathType()), 
				exchange.getOperationFlow().getServiceInterfaceName(), 
				exchange.getOperationFlow().getMediationOperationName(), 
				exchange.getOperationFlow().getMediationComponentNameURI()};
			LocalizedMessage errMsg = new LocalizedMessage(EngineMessageBundle.ME_ENGINE_RUNTIME_FAULT_PATH_PROCESS_ERROR, largs);
			mLogger.error("", errMsg, exp);
			sendMediationOperationUndeclaredFault(exchange, new ServiceRuntimeException(errMsg.getMessage(), exp));
		}
	}

	/**
	 * Repeats while the path type is INPUT_PATH or INPUT_POST_ROUTING_PATH. Each round looks up
	 * the sub-path for the current rule case, runs it and rereads the path type, which the
	 * executed path may have changed. A path that leaves the type as an input type with a new rule
	 * case causes another round. A rule case with no sub-path is logged and thrown as
	 * MediationEngineException, which callers turn into an undeclared fault.
	 */
	private void executeInputSubPath(InternalExchange<I, U, N, A, S, T, X> exchange, MediationPathStatus mediationPathStatus)
		throws MediationPathException,
			MediationMessageRedeliveryException, MediationEngineException
	{ 
		MediationPath<I, U, N, A, S, T, X> mediationPath = null;
		OperationFlow<I, U, N, A, S, T, X> operationFlow = exchange.getOperationFlow();

		MediationPathType mediationPathType = exchange.getMediationPathType();
		while ((MediationPathType.INPUT_PATH == mediationPathType)
				|| (MediationPathType.INPUT_POST_ROUTING_PATH == mediationPathType)) {
			mediationPath = operationFlow.getInputSubPath(exchange.getCurrentRuleCase());
			if (mediationPath == null) { 
				Object[] largs = {exchange.getCurrentRuleCase(), 
					exchange.getOperationFlow().getServiceInterfaceName(), 
					exchange.getOperationFlow().getMediationOperationName(), 
					exchange.getOperationFlow().getMediationComponentNameURI()};
				LocalizedMessage errMsg = new LocalizedMessage(EngineMessageBundle.ME_ENGINE_RUNTIME_NO_SUBINPUT_PATH_FOUND_ERR, largs);
				mLogger.error("", errMsg);
				throw new MediationEngineException(errMsg.getMessage());
			} 

			mediationPath.execute(exchange, mediationPathStatus); 
			// Returning leaves the exchange state as it is, so processInputSubPath can later
			// re-enter this loop.
			if (mediationPathStatus.isAsync()) {
				return;
			}

			mediationPathType = exchange.getMediationPathType();
		} 
	}

	/**
	 * The exchange must be switched to INPUT_PATH before the main input path runs; sub-paths
	 * follow only if the main path finished synchronously.
	 */
	private void executeInputPaths(InternalExchange<I, U, N, A, S, T, X> exchange, MediationPathStatus mediationPathStatus) 
		throws MediationMessageRedeliveryException, MediationPathException, MediationEngineException, Exception
	{
		OperationFlow<I, U, N, A, S, T, X> operationFlow = exchange.getOperationFlow();
		MediationPath<I, U, N, A, S, T, X> mediationPath = null;

		exchange.switchMediationPath(MediationPathType.INPUT_PATH); 
		mediationPath = operationFlow.getInputMainPath(); 

		mediationPath.execute(exchange, mediationPathStatus); 
		if (mediationPathStatus.isAsync()) {
			return;
		}

		executeInputSubPath(exchange, mediationPathStatus); 
	}

	/**
	 * Runs in two stages keyed on the exchange's path type. The first stage runs an output path,
	 * or a target fault path for either the named or the catch-all fault type; both fault types
	 * use the same lookup by rule case, message fault QName and target operation key. The second
	 * stage reads the updated type and runs either the reply path or a mediation fault path. A
	 * type matching neither stage, such as END_PATH, runs nothing and leaves the type unchanged.
	 */
	private void executeResponsePaths(InternalExchange<I, U, N, A, S, T, X> exchange, MediationPathStatus mediationPathStatus) 
		throws MediationMessageRedeliveryException, MediationEngineException, Exception
	{ 
		MediationPathType mediationPathType = exchange.getMediationPathType();
		OperationFlow<I, U, N, A, S, T, X> operationFlow = exchange.getOperationFlow();
		MediationPath<I, U, N, A, S, T, X> mediationPath = null;

		if (MediationPathType.OUTPUT_PATH == mediationPathType) {
			mediationPath = operationFlow.getOutputPath(exchange.getCurrentRuleCase());
			mediationPath.execute(exchange, mediationPathStatus);
			if (mediationPathStatus.isAsync()) {
				return;
			}
			// Rereading the type lets an output or target fault path hand over to the reply or
			// mediation fault stage below.
			mediationPathType = exchange.getMediationPathType();
		} else if (MediationPathType.TARGET_FAULT_PATH == mediationPathType) {
			mediationPath = operationFlow.getTargetFaultPath(exchange.getCurrentRuleCase(), exchange.getMediationMessage().getFaultQName(), exchange.getTargetOperationNameKey());
			mediationPath.execute(exchange, mediationPathStatus);
			if (mediationPathStatus.isAsync()) {
				return;
			}
			mediationPathType = exchange.getMediationPathType();
		} else if (MediationPathType.TARGET_CATCH_ALL_FAULT_PATH == mediationPathType) {
			mediationPath = operationFlow.getTargetFaultPath(exchange.getCurrentRuleCase(), exchange.getMediationMessage().getFaultQName(), exchange.getTargetOperationNameKey());
			mediationPath.execute(exchange, mediationPathStatus);
			if (mediationPathStatus.isAsync()) {
				return;
			}
			mediationPathType = exchange.getMediationPathType();
		}

		if (MediationPathType.REPLY_PATH == mediationPathType) {
			mediationPath = operationFlow.getReplyPath();
			mediationPath.execute(exchange, mediationPathStatus);
			if (mediationPathStatus.isAsync()) {
				return;
			}
			mediationPathType = exchange.getMediationPathType(); 
		} else if (MediationPathType.MEDIATION_FAULT_PATH == mediationPathType) {
			// A null exception makes the fault path selection use the current message's fault
			// QName, falling back to MediationTaskRuntimeFault.
			executeMediationFaultPath(exchange, mediationPathStatus, null);
			if (mediationPathStatus.isAsync()) {
				return;
			}
			mediationPathType = exchange.getMediationPathType(); 
		} else if (MediationPathType.MEDIATION_CATCH_ALL_FAULT_PATH == mediationPathType) {
			executeMediationFaultPath(exchange, mediationPathStatus, null);
			if (mediationPathStatus.isAsync()) {
				return;
			}
			mediationPathType = exchange.getMediationPathType(); 
		} 
	} 

	/**
	 * Runs the response paths and maps the final path type to what is sent. END_PATH sends an
	 * on-completion message for IN_ONLY operations and a reply for the rest. OUTPUT_PATH or
	 * REPLY_PATH sends a reply, and any other type sends a fault. For example, a run that ends in
	 * MEDIATION_FAULT_PATH sends a fault.
	 */
	public void processResponse(InternalExchange<I, U, N, A, S, T, X> exchange, MediationPathStatus mediationPathStatus) 
	{ 
		try { 
			executeResponsePaths(exchange, mediationPathStatus);
			if (mediationPathStatus.isAsync()) {
				return;
			}

			MediationPathType mediationPathType = exchange.getMediationPathType(); 
			if (MediationPathType.END_PATH == mediationPathType) {
				if (MessageExchangePattern.IN_ONLY == exchange.getOperationFlow().getMessageExchangePattern()) {
					sendMediationOperationOnCompletionMessage(exchange);
				} else {
					sendMediationOperationReply(exchange);
				}
			} else if ((MediationPathType.OUTPUT_PATH == mediationPathType)
					|| (MediationPathType.REPLY_PATH == mediationPathType)) {
				sendMediationOperationReply(exchange);
			} else { 
				sendMediationOperationFault(exchange);
			} 
		} catch (MediationPathException exp) {
			processMediationFault(exchange, mediationPathStatus, exp);
		} catch (MediationMessageRedeliveryException exp) {
			handleMediationMessageRedeliveryException(exchange, exp);
		} catch (MediationEngineException exp) {
			sendMediationOperationUndeclaredFault(exchange, new ServiceRuntimeException(exp.getMessage()));
		} catch (Throwable exp) {
			Object[] largs = {exp.getClass().getName(), 
				exchange.getOperationFlow().getServiceInterfaceName(), 
				exchange.getOperationFlow().getMediationOperationName(), 
				exchange.getOperationFlow().getMediationComponentNameURI()};
			LocalizedMessage errMsg = new LocalizedMessage(EngineMessageBundle.ME_ENGINE_RUNTIME_REPLY_PROCESS_ERROR, largs);
			mLogger.error("", errMsg, exp);
			sendMediationOperationUndeclaredFault(exchange, new ServiceRuntimeException(errMsg.getMessage(), exp));
		}
	}

	/**
	 * Resumes after an asynchronous invoke finishes, choosing the entry point from the stored path
	 * type. INPUT_PATH goes back through processInputPath, which switches to INPUT_PATH again and
	 * executes the main input path with the same status. INPUT_POST_ROUTING_PATH resumes the
	 * sub-path loop, and any other type continues with the response paths.
	 */
	public void handleResponseFromInvokeOperationMediationTask(InternalExchange<I, U, N, A, S, T, X> exchange, MediationPathStatus mediationPathStatus) {

		if (exchange.getMediationPathType() == MediationPathType.INPUT_PATH) {
			processInputPath(exchange, mediationPathStatus);
		} else if (exchange.getMediationPathType() == MediationPathType.INPUT_POST_ROUTING_PATH) {
			processInputSubPath(exchange, mediationPathStatus);
		} else {
			processResponse(exchange, mediationPathStatus);
		}

	}


	/**
	 * A fault returned by an invoke outside a fault path is treated like a path failure: the
	 * exception becomes the cause used to pick the mediation fault path.
	 */
	public void handleFaultFromInvokeOperationMediationTask(
			InternalExchange<I, U, N, A, S, T, X> exchange,
			MediationPathStatus mediationPathStatus, Exception exp) {
		processMediationFault(exchange, mediationPathStatus,exp);
	}


	/**
	 * A fault from an invoke that is already inside a mediation fault path is not routed to
	 * another fault path; it goes straight to the caller as an undeclared fault.
	 */
	public void handleFaultFromInvokeOperationMediationTaskInMediationFaultPath(InternalExchange<I, U, N, A, S, T, X> exchange, MediationPathStatus mediationPathStatus, Exception exp) {
		sendMediationOperationUndeclaredFault(exchange, new ServiceRuntimeException(exp));
	}

	/**
	 * Resumes the interrupted fault path by name, using the rule case that
	 * executeMediationFaultPath stored when it first chose the path.
	 */
	public void handleResponseFromInvokeOperationMediationTaskInMediationFaultPath(InternalExchange<I, U, N, A, S, T, X> exchange, MediationPathStatus mediationPathStatus) {
		processMediationFault(exchange, mediationPathStatus, null, exchange.getCurrentRuleCase());
	}

	/**
	 * Entry point for a new request; each request gets its own MediationPathStatus, which async
	 * resumes must later pass back in.
	 */
	public void processRequest(InternalExchange<I, U, N, A, S, T, X> exchange) {
		try {
			MediationPathStatus mediationPathStatus = new MediationPathStatus();
			processInputPath(exchange, mediationPathStatus);
		} catch (Throwable exp) {
			Object[] largs = {exp.getClass().getName(), 
				exchange.getOperationFlow().getServiceInterfaceName(), 
				exchange.getOperationFlow().getMediationOperationName(), 
				exchange.getOperationFlow().getMediationComponentNameURI()};
			LocalizedMessage errMsg = new LocalizedMessage(EngineMessageBundle.ME_ENGINE_RUNTIME_REQUEST_PROCESS_ERROR, largs);
			mLogger.error("", errMsg, exp);
			sendMediationOperationUndeclaredFault(exchange, new ServiceRuntimeException(errMsg.getMessage(), exp));
		}
	}

	/**
	 * Runs the input paths and, if they finish synchronously, the response stage; processResponse
	 * handles and answers its own errors.
	 */
	public void processInputPath(InternalExchange<I, U, N, A, S, T, X> exchange, MediationPathStatus mediationPathStatus)
	{ 
		try {
			executeInputPaths(exchange, mediationPathStatus);
			if (mediationPathStatus.isAsync()) {
				return;
			}

			processResponse(exchange, mediationPathStatus);
		} catch (MediationPathException exp) {
			processMediationFault(exchange, mediationPathStatus, exp);
		} catch (MediationMessageRedeliveryException exp) {
			handleMediationMessageRedeliveryException(exchange, exp);
		} catch (MediationEngineException exp) {
			sendMediationOperationUndeclaredFault(exchange, new ServiceRuntimeException(exp.getMessage()));
		} catch (Throwable exp) {
			Object[] largs = {exp.getClass().getName(), 
				exchange.getOperationFlow().getServiceInterfaceName(), 
				exchange.getOperationFlow().getMediationOperationName(), 
				exchange.getOperationFlow().getMediationComponentNameURI()};
			LocalizedMessage errMsg = new LocalizedMessage(EngineMessageBundle.ME_ENGINE_RUNTIME_REQUEST_PROCESS_ERROR, largs);
			mLogger.error("", errMsg, exp);
			sendMediationOperationUndeclaredFault(exchange, new ServiceRuntimeException(errMsg.getMessage(), exp));
		}
	}

	/**
	 * Same error handling as processInputPath, but starts at the sub-path loop, skipping the main
	 * input path.
	 */
	public void processInputSubPath(InternalExchange<I, U, N, A, S, T, X> exchange, MediationPathStatus mediationPathStatus)
	{ 
		try {
			executeInputSubPath(exchange, mediationPathStatus);
			if (mediationPathStatus.isAsync()) {
				return;
			}

			processResponse(exchange, mediationPathStatus);
		} catch (MediationPathException exp) {
			processMediationFault(exchange, mediationPathStatus, exp);
		} catch (MediationMessageRedeliveryException exp) {
			handleMediationMessageRedeliveryException(exchange, exp);
		} catch (MediationEngineException exp) {
			sendMediationOperationUndeclaredFault(exchange, new ServiceRuntimeException(exp.getMessage()));
		} catch (Throwable exp) {
			Object[] largs = {exp.getClass().getName(), 
				exchange.getOperationFlow().getServiceInterfaceName(), 
				exchange.getOperationFlow().getMediationOperationName(), 
				exchange.getOperationFlow().getMediationComponentNameURI()};
			LocalizedMessage errMsg = new LocalizedMessage(EngineMessageBundle.ME_ENGINE_RUNTIME_REQUEST_PROCESS_ERROR, largs);
			mLogger.error("", errMsg, exp);
			sendMediationOperationUndeclaredFault(exchange, new ServiceRuntimeException(errMsg.getMessage(), exp));
		}
	}


	/**
	 * Maps the error code to a platform exception: STOP_REDELIVERY_ERR_CODE gives
	 * StopRedeliverMessageException and REDLIVERY_ERR_CODE gives RedeliverMessageException. Any
	 * other code gives a plain ServiceRuntimeException. Every case keeps the original message and
	 * is sent as an undeclared fault.
	 */
	private void handleMediationMessageRedeliveryException(InternalExchange<I, U, N, A, S, T, X> exchange, MediationMessageRedeliveryException redeliveryException) {
		if (redeliveryException.getErrorCode() == MediationMessageRedeliveryException.STOP_REDELIVERY_ERR_CODE) {
			sendMediationOperationUndeclaredFault(exchange, new StopRedeliverMessageException(redeliveryException.getMessage()));
		} else if (redeliveryException.getErrorCode() == MediationMessageRedeliveryException.REDLIVERY_ERR_CODE) {
			sendMediationOperationUndeclaredFault(exchange, new RedeliverMessageException(redeliveryException.getMessage()));
		} else {
			sendMediationOperationUndeclaredFault(exchange, new ServiceRuntimeException(redeliveryException.getMessage()));
		}
	}

	/**
	 * Sends a declared fault unless the current mediation message has no fault QName or carries
	 * the timeout fault QName. In those cases the exchange's platform exception goes out as an
	 * undeclared fault instead. When the exchange has no mediation message at all, the
	 * declared-fault route is taken. Context parameters are copied onto the fault's callback
	 * context in the FAULT direction before sending.
	 */
	private void sendMediationOperationFault(InternalExchange<I, U, N, A, S, T, X> exchange)
	{ 
		try {
			MediationMessageImpl mediationMessage = null;
			ServiceRuntimeException ex = null;
			PlatformResponseMessageHolder<I, U, N, A, S, T, X> faultMessage = null;
			QName faultQName = null;


			if (exchange.getMediationMessage() != null) {
				boolean sendUndeclaredFault = false;

				faultQName = exchange.getMediationMessage().getFaultQName();
				if (faultQName != null) {
					mediationMessage = (MediationMessageImpl)(exchange.getMediationMessage());
					if (faultQName.equals(MediationMessageImpl.TIMEOUT_FAULT_QNAME)) {
						sendUndeclaredFault = true;
					}
				} else {
					sendUndeclaredFault = true;
				}

				// Returns right after the undeclared fault so that only one answer is sent for the
				// exchange.
				if (sendUndeclaredFault) {
					ex = exchange.getPlatformExceptionForMediationUnDeclaredFault();
					sendMediationOperationUndeclaredFault(exchange, ex);
					return;
				}
			}

			faultMessage = exchange.getPlatformMessageForMediationDeclaredFault(); 
			// The log arguments, including the fault content as a string, are built only when
			// debug logging is on.
			if (mLogger.isDebugEnabled()) {
				OperationFlow<I, U, N, A, S, T, X> operationFlow = exchange.getOperationFlow(); 
				Object[] largs = {operationFlow.getMediationOperationContext().getFlowContext().getComponentContext().getURI(), 
					operationFlow.getServiceInterfaceName() + "." + operationFlow.getMediationOperationContext().getOperationName(), exchange.getRequestContext().getCorrelationID(), 
					exchange.getRequestContext().getContextID(), exchange.getRequestContext().getParentContextID(), Thread.currentThread().getId(), faultMessage.getContentAsString()}; 
				LocalizedMessage debugMsg = new LocalizedMessage(EngineMessageBundle.MEDIATION_OPERATION_DECLARED_FAULT, largs); 
				mLogger.debug("", debugMsg); 

				if (mLogger.isTraceEnabled()) {
					faultQName = faultMessage.getCallbackContext().getFaultName();
					String faultNameStr = null;
					if (faultQName != null) {
						// Namespace and local part are joined with a dot; for example, namespace
						// "urn:a" and local part "F" log as "urn:a.F", and a missing fault name
						// logs as null.
						faultNameStr = faultQName.getNamespaceURI() + "." + faultQName.getLocalPart();
					}
					String msgPrefix = "FaultName=" + faultNameStr + ",  FaultReason=" + faultMessage.getCallbackContext().getFaultReason() + ", ";
					String traceMsg = EngineLoggerUtil.createTraceMsg(exchange.getOperationFlow().getOperationContext(),
							null, Thread.currentThread(),
							this.getClass(), "sendMediationOperationFault", msgPrefix, faultMessage.getContentAsString());
					mLogger.trace(traceMsg);
				}
			}

			String mediationOperationName = exchange.getOperationFlow().getMediationOperationName();
			OutboundContextKey ctxKey = new OutboundContextKey(null, mediationOperationName);

			// Context parameters are copied only when the exchange has a message context; the
			// outbound parameter node for this operation is added to the fault's callback context,
			// which must be a MutableInvocationContext.
			if (exchange.getMessageContext() != null) {
				InternalMessageContext<N> messageContext = exchange.getMessageContext();
				N contextParameterNode = messageContext.getOutboundParametersNode(ctxKey);
				MutableInvocationContext replyContext = (MutableInvocationContext) faultMessage.getCallbackContext();
				ContextParameterUtil.addContextParameters(exchange.getXMLProcessingContext(), exchange.getMediationListenerContext(), replyContext, contextParameterNode, exchange.getOperationFlow().getContextParameterConfigurations(), mediationOperationName, ContextDirection.FAULT);
			}

			// A failure in the send itself is only logged; failures earlier in the method reach
			// the outer catch and send an undeclared fault instead.
			try { 
				exchange.getMediationListenerContext().sendMediationOperationFault(exchange, faultMessage); 
			} catch (Throwable exp) { 
				faultQName = faultMessage.getCallbackContext().getFaultName();
				String faultNameStr = null;
				if (faultQName != null) {
					faultNameStr =  faultQName.getNamespaceURI() + "." + faultQName.getLocalPart();
				}
				Object[] largs = {exp.getClass().getName(), faultNameStr,
					exchange.getOperationFlow().getServiceInterfaceName(), 
					exchange.getOperationFlow().getMediationOperationName(), 
					exchange.getOperationFlow().getMediationComponentNameURI()};
				LocalizedMessage errMsg = new LocalizedMessage(EngineMessageBundle.ME_ENGINE_RUNTIME_CF_SEND_DECLARED_FAULT_ERROR, largs);
				mLogger.error("", errMsg, exp);
			}
		} catch (Throwable exp) {
			Object[] largs = {exp.getClass().getName(), 
				exchange.getOperationFlow().getServiceInterfaceName(), 
				exchange.getOperationFlow().getMediationOperationName(), 
				exchange.getOperationFlow().getMediationComponentNameURI()};
			LocalizedMessage errMsg = new LocalizedMessage(EngineMessageBundle.ME_ENGINE_RUNTIME_REPLY_FAULT_PROCESS_ERROR, largs);
			mLogger.error("", errMsg, exp);
			sendMediationOperationUndeclaredFault(exchange, new ServiceRuntimeException(errMsg.getMessage(), exp));
		}
	} 

	/**
	 * Builds the platform reply for the mediation operation, logs it at debug and trace levels,
	 * and copies outbound context parameters onto the reply's callback context in the OUTPUT
	 * direction. The reply is then sent through the listener context. A send failure is only
	 * logged, while a failure while preparing the reply sends an undeclared fault.
	 */
	private void sendMediationOperationReply(InternalExchange<I, U, N, A, S, T, X> exchange)
	{ 
		try {
			PlatformResponseMessageHolder<I, U, N, A, S, T, X> replyMessage = exchange.getPlatformMessageForMediationOperationReply(); 
			if (mLogger.isDebugEnabled()) {
				OperationFlow<I, U, N, A, S, T, X> operationFlow = exchange.getOperationFlow();
				Object[] largs = {operationFlow.getMediationOperationContext().getFlowContext().getComponentContext().getURI(), 
					operationFlow.getServiceInterfaceName() + "." + operationFlow.getMediationOperationContext().getOperationName(), exchange.getRequestContext().getCorrelationID(), 
					exchange.getRequestContext().getContextID(), exchange.getRequestContext().getParentContextID(), Thread.currentThread().getId(), replyMessage.getContentAsString()};
				LocalizedMessage debugMsg = new LocalizedMessage(EngineMessageBundle.MEDIATION_OPERATION_RESPONSE, largs);
				mLogger.debug("", debugMsg);

				if (mLogger.isTraceEnabled()) {
					String traceMsg = EngineLoggerUtil.createTraceMsg(exchange.getOperationFlow().getOperationContext(), null, Thread.currentThread(), this.getClass(), "sendMediationOperationReply", replyMessage.getContentAsString());
					mLogger.trace(traceMsg);
				}
			}

			String mediationOperationName = exchange.getOperationFlow().getMediationOperationName();
			OutboundContextKey ctxKey = new OutboundContextKey(null, mediationOperationName);

			if (exchange.getMessageContext() != null) {
				InternalMessageContext<N> messageContext = exchange.getMessageContext();
				N contextParameterNode = messageContext.getOutboundParametersNode(ctxKey);
				MutableInvocationContext replyContext = (MutableInvocationContext) replyMessage.getCallbackContext();
				ContextParameterUtil.addContextParameters(exchange.getXMLProcessingContext(), exchange.getMediationListenerContext(), replyContext, contextParameterNode, exchange.getOperationFlow().getContextParameterConfigurations(), mediationOperationName, ContextDirection.OUTPUT);
			}

			try {
				exchange.getMediationListenerContext().sendMediationOperationReply(exchange, replyMessage);
			} catch (Throwable exp) {
				Object[] largs = {exp.getClass().getName(), 
					exchange.getOperationFlow().getServiceInterfaceName(), 
					exchange.getOperationFlow().getMediationOperationName(), 
					exchange.getOperationFlow().getMediationComponentNameURI()};
				LocalizedMessage errMsg = new LocalizedMessage(EngineMessageBundle.ME_ENGINE_RUNTIME_CF_SEND_REPLY_ERROR, largs);
				mLogger.error("", errMsg, exp);
			}
		} catch (Throwable exp) {
			Object[] largs = {exp.getClass().getName(), 
				exchange.getOperationFlow().getServiceInterfaceName(), 
				exchange.getOperationFlow().getMediationOperationName(), 
				exchange.getOperationFlow().getMediationComponentNameURI()};
			LocalizedMessage errMsg = new LocalizedMessage(EngineMessageBundle.ME_ENGINE_RUNTIME_REPLY_PROCESS_ERROR, largs);
			mLogger.error("", errMsg, exp);
			sendMediationOperationUndeclaredFault(exchange, new ServiceRuntimeException(errMsg.getMessage(), exp));
		}
	}

	/**
	 * Final step for every error route in this class: it logs the exception and hands it to the
	 * listener context. It calls no other send method, so a failure here is only logged and cannot
	 * start another round of fault handling.
	 */
	private void sendMediationOperationUndeclaredFault(InternalExchange<I, U, N, A, S, T, X> exchange, ServiceRuntimeException undeclaredExp)
	{
		try {
			if (mLogger.isDebugEnabled()) { 
				OperationFlow<I, U, N, A, S, T, X> operationFlow = exchange.getOperationFlow();
				// The full stack trace is captured as text only for the trace message; the debug
				// message uses the exception's toString.
				StringWriter expWriter = new StringWriter();
				undeclaredExp.printStackTrace(new PrintWriter(expWriter));

				Object[] largs = {operationFlow.getMediationOperationContext().getFlowContext().getComponentContext().getURI(), 
					operationFlow.getServiceInterfaceName() + "." + operationFlow.getMediationOperationContext().getOperationName(), 
					exchange.getRequestContext().getCorrelationID(), 
					exchange.getRequestContext().getContextID(), 
					exchange.getRequestContext().getParentContextID(), 
					Thread.currentThread().getId(), undeclaredExp.toString()}; 
				LocalizedMessage debugMsg = new LocalizedMessage(EngineMessageBundle.MEDIATION_OPERATION_UNDECLARED_FAULT, largs); 
				mLogger.debug("", debugMsg); 

				if (mLogger.isTraceEnabled()) {
					String faultNameStr = undeclaredExp.getClass().getName();
					String msgPrefix = "FaultName=" + faultNameStr;
					String traceMsg = EngineLoggerUtil.createTraceMsg(exchange.getOperationFlow().getOperationContext(),
							null, Thread.currentThread(),
							this.getClass(), "sendMediationOperationUndeclaredFault", msgPrefix, expWriter.toString());
					mLogger.trace(traceMsg);
				}
			}
			exchange.getMediationListenerContext().sendMediationOperationUndeclaredFault(exchange, undeclaredExp);
		} catch (Throwable exp) {
			Object[] largs = {exp.getClass().getName(), 
				undeclaredExp.getClass().getName(), 
				exchange.getOperationFlow().getServiceInterfaceName(), 
				exchange.getOperationFlow().getMediationOperationName(), 
				exchange.getOperationFlow().getMediationComponentNameURI()};
			LocalizedMessage errMsg = new LocalizedMessage(EngineMessageBundle.ME_ENGINE_RUNTIME_CF_SEND_UNDECLARED_FAULT_ERROR, largs);
			mLogger.error("", errMsg, exp);
		}
	}

	/**
	 * Signals completion to the caller for IN_ONLY operations that reach END_PATH; it sends no
	 * message content, and a send failure is only logged.
	 */
	private void sendMediationOperationOnCompletionMessage(InternalExchange<I, U, N, A, S, T, X> exchange)
	{
		try {
			if (mLogger.isDebugEnabled()) { 
				OperationFlow<I, U, N, A, S, T, X> operationFlow = exchange.getOperationFlow();
				Object[] largs = {operationFlow.getMediationOperationContext().getFlowContext().getComponentContext().getURI(), operationFlow.getServiceInterfaceName() + "." + operationFlow.getMediationOperationContext().getOperationName(), exchange.getRequestContext().getCorrelationID(), 
					exchange.getRequestContext().getContextID(), exchange.getRequestContext().getParentContextID(), Thread.currentThread().getId()};
				LocalizedMessage debugMsg = new LocalizedMessage(EngineMessageBundle.MEDIATION_OPERATION_ON_COMPLETION, largs);
				mLogger.debug("", debugMsg); 

				if (mLogger.isTraceEnabled()) {
					String traceMsg = EngineLoggerUtil.createTraceMsg(exchange.getOperationFlow().getOperationContext(),
							null, Thread.currentThread(),
							this.getClass(), "sendMediationOperationOnCompletionMessage", "");
					mLogger.trace(traceMsg);
				}
			}
			exchange.getMediationListenerContext().sendMediationOperationOnCompletionMessage(exchange);
		} catch (Throwable exp) {
			Object[] largs = {exp.getClass().getName(), 
				exchange.getOperationFlow().getServiceInterfaceName(), 
				exchange.getOperationFlow().getMediationOperationName(), 
				exchange.getOperationFlow().getMediationComponentNameURI()};
			LocalizedMessage errMsg = new LocalizedMessage(EngineMessageBundle.ME_ENGINE_RUNTIME_CF_SEND_ON_COMPLETION_FAULT_ERROR, largs);
			mLogger.error("", errMsg, exp);
		}
	}

}
