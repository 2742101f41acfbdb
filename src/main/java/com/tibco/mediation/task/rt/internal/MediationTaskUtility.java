package com.tibco.mediation.task.rt.internal;

import com.tibco.amsb.core.engine.internal.MediationUtil;
import com.tibco.mediation.task.rt.internal.context.InternalTaskContext;

/**
 * This utility class has the methods common to all the Mediation Tasks
 * 
 */
public class MediationTaskUtility {

	/**
	 * Creates a message without any mediation exchange
	 *
	 * @param methodName Name of the method under execution which is used to
	 * append to the message as prefix
	 * @param message The message to append
	 */
	public static <I, U, N extends I, A extends I, S, T, X> String createTraceMsg(
	        InternalTaskContext<I, U, N, A, S, T, X> mediationTaskContext,
	        Thread threadObject, Class classObject, String methodName, String message) {
		// The prefix argument is null because there is no exchange data here. Only the caller's
		// message is formatted.
		return MediationUtil.formatTraceMsg(MediationUtil.TRACE_MSG_TASK,
		        mediationTaskContext.getMediationTaskId(), threadObject, classObject,
		        methodName, null, message);
	}

	/**
	 * Creates a message with data extracted from the mediation exchange passed
	 *
	 * @param methodName Name of the method under execution which is used to
	 * append to the message as prefix
	 * @param msgPrefix Prefix to append to the message string
	 *
	 * @param mediationExchange Class instance to be passed from the calling
	 * method whose data to be used in the message creation
	 */
	public static <I, U, N extends I, A extends I, S, T, X> String createTraceMsg(
	        InternalTaskContext<I, U, N, A, S, T, X> mediationTaskContext,
	        Thread threadObject, Class classObject, String methodName, String msgPrefix,
	        InternalExchange<I, U, N, A, S, T, X> mediationExchange) {
		// Formats the exchange's message data with the processing context for its data binding
		// type. The exchange and its listener context must not be null, or this throws
		// NullPointerException.
		String message = MediationUtil.formatMessageDataForTrace(mediationExchange.getMessageData(),
		        mediationTaskContext.getXMLProcessingContext(mediationExchange.getMediationListenerContext().getDataBindingType()));

		// Uses the same TRACE_MSG_TASK format and task id as the exchange-less overload, with the
		// caller's prefix added.
		return MediationUtil.formatTraceMsg(MediationUtil.TRACE_MSG_TASK,
		        mediationTaskContext.getMediationTaskId(), threadObject, classObject,
		        methodName, msgPrefix, message);
	}

	/**
	 * Creates a message with data extracted from the mediation exchange passed
	 *
	 * @param methodName Name of the method under execution which is used to
	 * append to the message as prefix
	 * @param mediationExchange Class instance to be passed from the calling
	 * method whose data to be used in the message creation
	 */
	public static <I, U, N extends I, A extends I, S, T, X> String createDebugMsg(
	        InternalTaskContext<I, U, N, A, S, T, X> mediationTaskContext,
	        Thread threadObject, Class classObject, String methodName,
	        InternalExchange<I, U, N, A, S, T, X> mediationExchange) {
		// The debug message is the trace message with no prefix.
		return createTraceMsg(mediationTaskContext, threadObject, classObject, methodName,
		        null, mediationExchange);
	}

}
