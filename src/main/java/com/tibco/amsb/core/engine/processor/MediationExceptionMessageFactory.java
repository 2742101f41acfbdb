/*
 * Turns failures during mediation into fault mediation messages. Each factory method picks a fault
 * root name, gets its QName from ExceptionsSchema and derives fault text and a reason from the
 * failure. It passes these to one private builder, which creates a new document in the exchange's
 * mutable XML processing context and adds a single unqualified "message" element holding the text.
 * The caller then copies the message context of the exchange's current mediation message onto the
 * new fault. If building fails, the exchange logger records the error and it is rethrown: wrapped
 * in MediationEngineException, except by the engine-fault method.
 */
package com.tibco.amsb.core.engine.processor;

import com.tibco.amsb.core.common.ExceptionsSchema;
import com.tibco.amsb.core.engine.EngineLoggerUtil;
import com.tibco.amsb.core.engine.EngineMessageBundle;
import com.tibco.amsb.core.engine.MediationEngineException;
import com.tibco.mediation.task.rt.fault.TaskFault;
import com.tibco.mediation.task.rt.internal.InternalExchange;
import com.tibco.neo.localized.LocalizedMessage;

import javax.xml.namespace.QName;

import org.gxml.sa.GxNameBridge;
import org.gxml.sa.mutable.GxModelMutable;
import org.gxml.sa.mutable.GxProcessingContextMutable;

public class MediationExceptionMessageFactory {

	/**
	 * Wrapper element for catch-all faults from a target operation; only
	 * createTargetOperationUndeclaredFaultMessage passes isTargetFault as true, so only it selects
	 * this wrapper.
	 */
	public static final String TARGET_EXCEPTION_WRAPPER_NS = "http://schemas.tibco.com/amsb/exceptions/targetExceptions";
	public static final String TARGET_EXCEPTION_WRAPPER_NAME = "TargetFaults";

	/**
	 * Wrapper element for catch-all faults raised in the mediation path; every other factory
	 * method here passes isTargetFault as false and selects it.
	 */
	public static final String MEDIATION_EXCEPTION_WRAPPER_NS = "http://schemas.tibco.com/amsb/exceptions/mediationExceptions";
	public static final String MEDIATION_EXCEPTION_WRAPPER_NAME = "MediationFaults";

	// Builds a fault document; with isCatchAll the fault element is nested in a target or mediation wrapper element
	private static < I, U, N extends I, A extends I, S, T, X > 
	MediationMessageImpl< I, U, N, A, S, T, X >  createFaultMediationMessage( 
			InternalExchange< I, U, N, A, S, T, X > exchange,
			String rootName, QName mediationFaultQName, String faultData, String faultReason, boolean isTargetFault, boolean isCatchAll ) throws Exception {

		
		// The cast requires the exchange's processing context to be mutable; any failure here
		// propagates to the calling factory method, which logs it.
		GxProcessingContextMutable< I, U, N, A, S, T, X > pcxMutable = (GxProcessingContextMutable< I, U, N, A, S, T, X >)exchange.getXMLProcessingContext();
		GxModelMutable< N, A, S, T > model = pcxMutable.getModel();
		GxNameBridge< S > nameBridge = pcxMutable.getNameBridge();
		
		N messageDocument = pcxMutable.newDocument();
		
		N root=null;
		
		// Example: isCatchAll and isTargetFault both true give document > TargetFaults >
		// UndeclaredFault > message, while isCatchAll false makes the fault element the document's
		// top element.
		if (isCatchAll) {
			N wrapper = null;
			if (isTargetFault) {
				S S_TARGET_EXCEPTION_WRAPPER_NS = nameBridge.symbolize(TARGET_EXCEPTION_WRAPPER_NS);
				S S_TARGET_EXCEPTION_WRAPPER_NAME = nameBridge.symbolize(TARGET_EXCEPTION_WRAPPER_NAME);
				wrapper = model.createElement(messageDocument, S_TARGET_EXCEPTION_WRAPPER_NS, S_TARGET_EXCEPTION_WRAPPER_NAME, "");
			} else {
				S S_MEDIATION_EXCEPTION_WRAPPER_NS = nameBridge.symbolize(MEDIATION_EXCEPTION_WRAPPER_NS);
				S S_MEDIATION_EXCEPTION_WRAPPER_NAME = nameBridge.symbolize(MEDIATION_EXCEPTION_WRAPPER_NAME);
				wrapper = model.createElement(messageDocument, S_MEDIATION_EXCEPTION_WRAPPER_NS, S_MEDIATION_EXCEPTION_WRAPPER_NAME, "");
			}
			model.appendChild(messageDocument, wrapper);
			// The fault element takes its namespace from mediationFaultQName but its local name
			// from rootName; each caller looks up the QName with that same root name, so the two
			// agree.
			S MEDIATION_FAULT_NS = nameBridge.symbolize( mediationFaultQName.getNamespaceURI() );
			S ROOT_NAME = nameBridge.symbolize( rootName );
			root = model.createElement( messageDocument, MEDIATION_FAULT_NS, ROOT_NAME, "" );
			model.appendChild(wrapper, root);
		} else {
			S MEDIATION_FAULT_NS = nameBridge.symbolize( mediationFaultQName.getNamespaceURI() );
			S ROOT_NAME = nameBridge.symbolize( rootName );
			root = model.createElement( messageDocument, MEDIATION_FAULT_NS, ROOT_NAME, "" );
			model.appendChild( messageDocument, root );
			
		}
				

		
		// The "message" child is placed in no namespace, and its only content is a text node built
		// from faultData.
		S BLANK_NS = nameBridge.empty();
		S MESSAGE = nameBridge.symbolize( "message" );
		N child = model.createElement( messageDocument, BLANK_NS, MESSAGE, "" );
		N childText = model.createText( messageDocument, faultData );
		model.appendChild(child, childText);
		model.appendChild( root, child );
		
		// The message wraps the document node rather than the fault element, together with the
		// fault QName and reason; the message context is not set here, so every caller sets it
		// right after this returns.
		MediationMessageImpl< I, U, N, A, S, T, X > mediationMsg = new MediationMessageImpl< I, U, N, A, S, T, X>( messageDocument, mediationFaultQName, 
			faultReason, exchange.getXMLProcessingContext(), exchange.getMediationListenerContext() );
		
		return mediationMsg;
	}
	
	static < I, U, N extends I, A extends I, S, T, X > 
	MediationMessageImpl< I, U, N, A, S, T, X > createMediationTaskFaultMessage( 
			InternalExchange< I, U, N, A, S, T, X > exchange,
			TaskFault mediationExp, boolean isCatchAll ) throws MediationEngineException {
		
		MediationMessageImpl< I, U, N, A, S, T, X > mediationMsg = null;
		
		try {
			// For a task fault, both the element text and the fault reason are the fault's
			// toString().
			String rootName = "MediationTaskFault";
			QName faultQName = ExceptionsSchema.getFaultQName( rootName );
			String faultData = mediationExp.toString();
			String faultReason = mediationExp.toString();
			
			mediationMsg = createFaultMediationMessage( exchange, rootName, faultQName, faultData, faultReason, false, isCatchAll );
			mediationMsg.setMessageContext(exchange.getMediationMessage().getMessageContext());
			
		} catch ( Throwable exp ) {
			// Context for the log entry: the builder's exception class, the original fault's
			// class, the mediation path name, the service interface, the operation and the
			// component URI, passed in this order to the bundle message.
			Object[] largs = new Object [] { exp.getClass().getName(), mediationExp.getClass().getName(), EngineLoggerUtil.getMediationPathName( exchange.getMediationPathType() ), exchange.getOperationFlow().getServiceInterfaceName(), 
	                   exchange.getOperationFlow().getMediationOperationName(), exchange.getOperationFlow().getMediationComponentNameURI() };
			LocalizedMessage errMsg = new LocalizedMessage( EngineMessageBundle.ME_ENGINE_RUNTIME_TASK_FAULT_MSG_CREATE_ERROR, largs );
			exchange.getLogger().error( "", errMsg, exp );
			// Catching Throwable means Errors raised while building are also logged and rethrown
			// as MediationEngineException.
			throw new MediationEngineException( errMsg.getMessage(), exp );
		}
		
		return mediationMsg;

	}
	
	static < I, U, N extends I, A extends I, S, T, X >
	MediationMessageImpl< I, U, N, A, S, T, X > createMediationTaskRuntimeFaultMessage( 
			InternalExchange< I, U, N, A, S, T, X > exchange,
			Throwable systemExp, boolean isCatchAll ) throws MediationEngineException {
		
		try {
			String rootName = "MediationTaskRuntimeFault";
			QName faultQName = ExceptionsSchema.getFaultQName( rootName );
			String faultData = systemExp.toString();
			// The reason names only the exception class, e.g. "Caused by mediation task runtime
			// exception 'java.lang.NullPointerException' that occurred in the mediation path.";
			// the full toString() text goes into the message element.
			String faultReason = new StringBuilder( "Caused by mediation task runtime exception '" ).append( systemExp.getClass().getName() ).append( "' that occurred in the mediation path." ).toString();
			
			MediationMessageImpl< I, U, N, A, S, T, X > mediationMsg = createFaultMediationMessage( exchange, rootName, faultQName, faultData, faultReason, false, isCatchAll );
			mediationMsg.setMessageContext(exchange.getMediationMessage().getMessageContext());
			return mediationMsg;
			
		} catch ( Throwable exp ) {
			Object[] largs = new Object [] { exp.getClass().getName(), systemExp.getClass().getName(), EngineLoggerUtil.getMediationPathName( exchange.getMediationPathType() ), 
					exchange.getOperationFlow().getServiceInterfaceName(), 
	                   exchange.getOperationFlow().getMediationOperationName(), exchange.getOperationFlow().getMediationComponentNameURI() };
			LocalizedMessage errMsg = new LocalizedMessage( EngineMessageBundle.ME_ENGINE_RUNTIME_TASK_RUNTIME_FAULT_MSG_CREATE_ERROR, largs );
			exchange.getLogger().error( "", errMsg, exp );
			throw new MediationEngineException( errMsg.getMessage(), exp );
		}
	}
	
	public static < I, U, N extends I, A extends I, S, T, X > 
	MediationMessageImpl< I, U, N, A, S, T, X > createTargetOperationUndeclaredFaultMessage(
			InternalExchange< I, U, N, A, S, T, X > exchange,
			String faultData, String faultReason, boolean isCatchAll ) throws MediationEngineException {
		

		try {
			String rootName = "UndeclaredFault";
			QName faultQName = ExceptionsSchema.getFaultQName( rootName );
			// The caller supplies faultData and faultReason unchanged, and isTargetFault is true,
			// so a catch-all result is nested under TargetFaults.
			MediationMessageImpl< I, U, N, A, S, T, X > mediationMsg = createFaultMediationMessage( exchange, rootName, faultQName, faultData, faultReason, true, isCatchAll );
			mediationMsg.setMessageContext(exchange.getMediationMessage().getMessageContext());
			return mediationMsg;
			
		} catch ( Throwable exp ) {
			// Unlike the other factory methods, the log context has no original exception class,
			// since none is passed in.
			Object[] largs = new Object [] { exp.getClass().getName(), exchange.getOperationFlow().getServiceInterfaceName(), 
	                   exchange.getOperationFlow().getMediationOperationName(), exchange.getOperationFlow().getMediationComponentNameURI() };
			LocalizedMessage errMsg = new LocalizedMessage( EngineMessageBundle.ME_ENGINE_RUNTIME_TARGET_OPERATION_RUNTIME_FAULT_MSG_CREATE_ERROR, largs );
			exchange.getLogger().error( "", errMsg, exp );
			throw new MediationEngineException( errMsg.getMessage(), exp );
		}
		
	}
	
	
	static < I, U, N extends I, A extends I, S, T, X > 
	MediationMessageImpl< I, U, N, A, S, T, X > createMediationEngineFaultMessage( 
			InternalExchange< I, U, N, A, S, T, X > exchange, 
			MediationEngineException mediationExp, boolean isCatchAll ) throws Exception {
		
		MediationMessageImpl< I, U, N, A, S, T, X > mediationMsg = null;
		
		try {
			// Engine faults reuse the UndeclaredFault root name, but isTargetFault is false, so a
			// catch-all result is nested under MediationFaults.
			String rootName = "UndeclaredFault";
			QName faultQName = ExceptionsSchema.getFaultQName( rootName );
			String faultData = mediationExp.toString();
			// The reason uses the MediationEngineException class name itself, not the runtime
			// class of mediationExp, so a subclass is reported under the base name.
			String faultReason = new StringBuilder( "Caused by exception '" ).append( MediationEngineException.class.getName() ).append( "' that occurred in the mediation path." ).toString();
			
			
			
			mediationMsg = createFaultMediationMessage( exchange, rootName, faultQName, faultData, faultReason, false, isCatchAll );
			mediationMsg.setMessageContext(exchange.getMediationMessage().getMessageContext());
			return mediationMsg;
			
		}  catch ( Exception exp ) {
			// Only Exception is caught, so Errors propagate without being logged; the caught
			// exception is rethrown unwrapped, which is why this method declares throws Exception.
			Object[] largs = new Object [] { exp.getClass().getName() };
			LocalizedMessage errMsg = new LocalizedMessage( EngineMessageBundle.ME_ENGINE_RUNTIME_FAULT_MSG_CREATE_ERROR, largs );
			exchange.getLogger().error( "", errMsg, exp );
			throw exp;
		}

	}
	
	
}
