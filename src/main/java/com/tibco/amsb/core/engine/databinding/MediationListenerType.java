/*
 * Receives each request for an operation of one WSDL port type and runs it through the mediation
 * flow. invoke reads the operation's style and acts only on request-response and one-way
 * operations. For those it builds an exchange from the operation flow and from the flow manager's
 * XML processing context, validators and stylesheet transformers for this listener's data binding,
 * loads the request, optionally validates it, and passes it to a path processor. Subclasses supply
 * the listener context, listener type and message format provider for one binding. The flow
 * manager must be set through setMediationFlow before invoke runs.
 */
package com.tibco.amsb.core.engine.databinding;

import com.tibco.amf.platform.runtime.extension.context.ComponentContext;
import com.tibco.amf.platform.runtime.extension.context.RequestContext;
import com.tibco.amf.platform.runtime.extension.databinding.MessageFormatProvider;
import com.tibco.amf.platform.runtime.extension.support.GenericBusinessInterface;
import com.tibco.amf.platform.runtime.extension.support.GenericReplyCallback;
import com.tibco.amsb.core.engine.EngineLoggerUtil;
import com.tibco.amsb.core.engine.EngineMessageBundle;
import com.tibco.amsb.core.engine.PlatformMessageDataValidationException;
import com.tibco.amsb.core.engine.context.MessageExchangePattern;
import com.tibco.amsb.core.engine.flow.manager.MediationFlowManager;
import com.tibco.amsb.core.engine.flow.manager.OperationFlow;
import com.tibco.amsb.core.engine.internal.InternalMediationExchangeImpl;
import com.tibco.amsb.core.engine.processor.MediationPathProcessor;
import com.tibco.neo.localized.LocalizedMessage;

import javax.wsdl.Operation;
import javax.wsdl.OperationType;
import javax.xml.namespace.QName;

import org.eclipse.wst.wsdl.PortType;
import org.osoa.sca.ServiceRuntimeException;
import org.slf4j.Logger;

/**
 *
 * Listener side entry point for mediation operations.
 * All operations of the port type are invoked on this instance.
 */
public abstract class MediationListenerType<I, U, N extends I, A extends I, S, T, X, M> implements GenericBusinessInterface<M> {
	/******************
	 * Private data members
	 ******************/
	private final PortType mPortType;
	private final ComponentContext mComponentContext;
	/**
	 * Null until the package-private setter below runs; MediationListenerHolder.setMediationFlow
	 * calls that setter for every listener it holds.
	 */
	private MediationFlowManager<I, U, N, A, S, T, X, M> mMediationFlow = null; 
	private final Logger mLogger;
	
	/******************
	 * Constructors
	 ******************/
	public MediationListenerType(ComponentContext componentContext, PortType portType, Logger logger) throws Exception {
		mComponentContext = componentContext;
		mPortType = portType;
		mLogger = logger;
	}
	
	void setMediationFlow(MediationFlowManager<I, U, N, A, S, T, X, M> mediationFlow) {
		this.mMediationFlow = mediationFlow;
	}
	
	public abstract Class<?> getListenerType();
	public abstract MessageFormatProvider<?> getListenerMessageFormatProvider();
	/**
	 * invoke calls this several times per request: for the data binding type that picks the flow
	 * manager's helpers, and as the context handed to the exchange.
	 */
	public abstract MediationListenerContext<I, U, N, A, S, T, X>  getListenerContext();
	
	@Override
	public void invoke(QName operationName, RequestContext requestContext, M request) {
		//create listener side contexts	
		Operation operation = mPortType.getOperation(operationName.getLocalPart(), null, null);
		// The style decides below whether the request is processed at all; any other style skips
		// the whole block and invoke returns without a reply.
		OperationType operationType = operation.getStyle();
		InternalMediationExchangeImpl<I, U, N, A, S, T, X> processorExchange = null;

		// The guard avoids building the trace string when tracing is off.
		if (mLogger.isTraceEnabled()) {
			String traceMsg = EngineLoggerUtil.createTraceMsg(mComponentContext,
				                              Thread.currentThread(),
				                              this.getClass(),
				                              "invoke",
				                              new StringBuilder("Received request for mediation operation:").append(operationName.toString()).toString()); 
			mLogger.trace(traceMsg);
		}
		
		//We only process input MEPs
		if (operationType.equals(OperationType.REQUEST_RESPONSE) || operationType.equals(OperationType.ONE_WAY)) {
			// Anything thrown inside this block, including validation failures, is handled by the
			// two catch blocks below instead of leaving invoke.
			try {
				// Looked up by local name, the same key used to find the WSDL operation above.
				OperationFlow<I, U, N, A, S, T, X> operationPath = mMediationFlow.getOperationFlow(operationName.getLocalPart());
				// The processor and exchange are created on each call and held in locals; only the
				// flow manager and component context are shared between calls.
				MediationPathProcessor<I, U, N, A, S, T, X> pathProcessor = new MediationPathProcessor<I, U, N, A, S, T, X>(mLogger, null );
				// The processing context here and the validators and transformers set next are all
				// chosen by the listener context's data binding type, so the exchange works in
				// this subclass's binding.
				processorExchange = new InternalMediationExchangeImpl<I, U, N, A, S, T, X>(operationName, 
						operationPath, 
						this.mComponentContext, 
						pathProcessor, 
						mMediationFlow.getXMLProcessingContext(getListenerContext().getDataBindingType()),
						getListenerContext());
				processorExchange.setDynamicSchemaValidator(mMediationFlow.getDynamicSchemaValidator(getListenerContext().getDataBindingType()));
				processorExchange.setWSDLMessageValidator(mMediationFlow.getWSDLMessageValidator(getListenerContext().getDataBindingType()));
				processorExchange.setDynamicStylesheetTransformers(mMediationFlow.getDynamicStylesheetTransformers(getListenerContext().getDataBindingType()));
				
				// The request is cast to the binding's node array type. This must come before the
				// debug block and the validation, which read the exchange's message and flow.
				processorExchange.setRequestMessageFromPlatform((N[])request, requestContext);
				
				// Logs component URI, interface.operation, MEP, correlation ID, context and parent
				// context IDs, thread id and message content; the content is turned into a string
				// only when debug is enabled.
				if (mLogger.isDebugEnabled()) {
					OperationFlow<I, U, N, A, S, T, X> operationFlow = processorExchange.getOperationFlow();
					MessageExchangePattern mediationOperationMEP = operationFlow.getMessageExchangePattern();
					Object[] largs = new Object[] { operationFlow.
														getMediationOperationContext().
														getFlowContext().
														getComponentContext().
														getURI(), 
													new StringBuilder(String.valueOf(operationFlow.getServiceInterfaceName())).append(".").append(operationFlow.getMediationOperationContext().
														getOperationName()).toString(),
													EngineLoggerUtil.getMessageExchangePattern(mediationOperationMEP),
													processorExchange.getRequestContext().getCorrelationID(),
													processorExchange.getRequestContext().getContextID(),
													processorExchange.getRequestContext().getParentContextID(),
													Thread.currentThread().getId(),
													processorExchange.getMediationMessage().getContentAsString() };
					LocalizedMessage debugMsg = new LocalizedMessage(EngineMessageBundle.MEDIATION_OPERATION_REQUEST, largs);
					mLogger.debug("",debugMsg);
					if (mLogger.isTraceEnabled()) {				
						String traceMsg = EngineLoggerUtil.createTraceMsg(operationFlow.getOperationContext(),
							     	null, 
							     	Thread.currentThread(),
							     	this.getClass(),
							     	"invoke",
							     	processorExchange.getMediationMessage().getContentAsString());
						mLogger.trace(traceMsg);
					}
				}
				
				//Run optional message data validation
				if (processorExchange.getOperationFlow().getOperationContext().getFlowContext().validateMessageData()) {
					// Runs only when the flow context enables it. A
					// PlatformMessageDataValidationException here skips processRequest and goes to
					// the first catch.
					processorExchange.getMediationListenerContext().validateMessageData(
							processorExchange.getXMLProcessingContext(), 
							(N[])request, 
							processorExchange.getOperationFlow().getMediationOperationInputMessageQName(), 
							processorExchange.getOperationFlow().getMediationOperationInputPartsName(), 
							processorExchange.getWSDLMessageValidator());
				}
				// Runs the operation's mediation path for the request.
				pathProcessor.processRequest(processorExchange);
			} 
			catch (PlatformMessageDataValidationException validationExp) {
				// The logged error carries interface name, operation name, component URI and the
				// validation message.
				Object[] largs = new Object[] { processorExchange.getOperationFlow().getServiceInterfaceName(), 
						processorExchange.getOperationFlow().getMediationOperationName(),
						processorExchange.getOperationFlow().getMediationComponentNameURI(),
						validationExp.getMessage() 
					};
				LocalizedMessage errMsg = new LocalizedMessage(EngineMessageBundle.ME_ENGINE_INVALID_MEDIATION_OPERATION_REQUEST, largs);
				mLogger.error("",errMsg,validationExp);
				
				//Report the validation failure as an undeclared fault
				ServiceRuntimeException sre = processorExchange.getMediationListenerContext().createServiceRuntimeExceptionFromPlatformMessageDataValidationException(validationExp,
						EngineMessageBundle.ME_ENGINE_INVALID_MEDIATION_OPERATION_REQUEST.toString());
				// The fault is sent through the exchange's listener context, the same context that
				// ran the validation.
				processorExchange.getMediationListenerContext().sendMediationOperationUndeclaredFault(processorExchange, sre);				
			}
			catch (Throwable exp) {
				//some marshalling exception or other unexpected runtime exception. Let's log it.
				Object[] largs = new Object[] { exp.getClass().getName(), mMediationFlow.getMediationInterfaceName(), operationName.getLocalPart(), mComponentContext.getURI() };
				// Errors are caught here as well. The caller of a request-response operation gets
				// the failure as an undeclared fault, and invoke returns normally.
				LocalizedMessage errMsg = new LocalizedMessage(EngineMessageBundle.ME_ENGINE_RUNTIME_REQUEST_PROCESS_ERROR, largs);
				mLogger.error("", errMsg, exp);
				// A one-way caller has no reply channel, so for it the error is only logged. A
				// request-response caller gets a ServiceRuntimeException holding the localized
				// text and the cause through the callback's onException.
				if (operationType.equals(OperationType.REQUEST_RESPONSE)) {
					((GenericReplyCallback<?>) requestContext.getCallback()).onException(new ServiceRuntimeException(errMsg.getMessage(), exp));
				}
			}
		}		
	}
	
}
