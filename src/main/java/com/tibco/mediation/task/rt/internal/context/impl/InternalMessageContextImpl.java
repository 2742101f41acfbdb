/*
 * Builds an XML document that exposes the context parameters of one mediation operation, and holds
 * outbound context nodes that later steps store under OutboundContextKey. A constructor keeps
 * either an invocation context or an undeclared SOAP fault, along with the parameter configs,
 * direction, operation name, processing context and listener context. initialize then fills the
 * document from those fields, so it must run before getIncomingParametersNode can return anything.
 * The document has a MessageContext root with one parameters child. Under that child, each config
 * that matches the direction and operation adds its own element, with helper methods filling
 * security, platform message context and fault content.
 */
package com.tibco.mediation.task.rt.internal.context.impl;

import com.tibco.amf.platform.runtime.extension.context.CallbackContext;
import com.tibco.amf.platform.runtime.extension.context.InvocationContext;
import com.tibco.amf.platform.runtime.extension.exception.SOAPException;
import com.tibco.amf.sca.model.extensionpoints.BasicContextParameter;
import com.tibco.amf.sca.model.extensionpoints.ContextDirection;
import com.tibco.amf.sca.model.extensionpoints.ContextParameterBag;
import com.tibco.amf.sca.model.extensionpoints.MessageContextParameter;
import com.tibco.amf.sca.model.extensionpoints.Wsdl11InterfaceContextParameter;
import com.tibco.amsb.core.componentType.MediationContextParameter;
import com.tibco.amsb.core.engine.databinding.MediationListenerContext;
import com.tibco.amsb.core.engine.internal.OutboundContextKey;
import com.tibco.mediation.task.rt.internal.context.InternalMessageContext;

import java.net.URI;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.security.auth.Subject;
import javax.xml.namespace.QName;

import org.gxml.sa.GxNameBridge;
import org.gxml.sa.GxProcessingContext;
import org.gxml.sa.mutable.GxModelMutable;
import org.gxml.sa.mutable.GxProcessingContextMutable;
import org.opensaml.saml2.core.Assertion;

/**
 * The type parameters are passed through unchanged to the processing context and listener context;
 * N and A must both extend I, because the model builds nodes and attributes of those kinds.
 */
public class InternalMessageContextImpl<I, U, N extends I, A extends I, S, T, X>
		implements
			InternalMessageContext<N> {
	
	/**
	 * Stays null until initialize builds it, and stays null if initialize returns early;
	 * getIncomingParametersNode returns it as is.
	 */
	private N mIncomingMessageContextDocument;	
	/**
	 * Both constructors create this table, and only the set and get methods touch it; a Hashtable
	 * rejects null keys and null values, so storing a null node throws.
	 */
	private Hashtable<OutboundContextKey, N> mOutboundContextMap;
	/**
	 * May be null or empty, in which case initialize produces no document.
	 */
	List<Wsdl11InterfaceContextParameter> mParameterConfigs;
	/**
	 * Cast to GxProcessingContextMutable wherever nodes are built, so the instance passed in must
	 * support mutation.
	 */
	GxProcessingContext<I, U, N, A, S, T, X> mProcessingContext;
	ContextDirection mDirection;
	String mOperationName;
	/**
	 * Set only by the first constructor; the fault constructor leaves it null, and initialize uses
	 * this to choose which parameters to write.
	 */
	InvocationContext mInvocationCtx;
	/**
	 * Set only by the second constructor; read when there is no invocation context, to fill
	 * parameters of type fault.
	 */
	SOAPException mUndeclaredFault;
	MediationListenerContext<I, U, N, A, S, T, X> mMediationListenerContext;

	/**
	 * Used for a normal request, reply or callback: the undeclared fault stays null.
	 */
	public InternalMessageContextImpl(InvocationContext invocationCtx,List<Wsdl11InterfaceContextParameter> parameterConfigs,ContextDirection direction,String operationName,GxProcessingContext<I, U, N, A, S, T, X> pcx, MediationListenerContext<I, U, N, A, S, T, X> mediationListenerContext) {
		this.mParameterConfigs = parameterConfigs;
		this.mProcessingContext = pcx;
		this.mDirection = direction;
		this.mOperationName = operationName;
		this.mInvocationCtx = invocationCtx;
		this.mOutboundContextMap = new Hashtable<OutboundContextKey, N> ();
		this.mMediationListenerContext = mediationListenerContext;
	}

	/**
	 * Used when an undeclared SOAP fault occurred and no invocation context is available; that
	 * context stays null.
	 */
	public InternalMessageContextImpl(SOAPException ex,List<Wsdl11InterfaceContextParameter> parameterConfigs,ContextDirection direction,String operationName,GxProcessingContext<I, U, N, A, S, T, X> pcx, MediationListenerContext<I, U, N, A, S, T, X> mediationListenerContext) {
		this.mParameterConfigs = parameterConfigs;
		this.mProcessingContext = pcx;
		this.mDirection = direction;
		this.mOperationName = operationName;
		this.mUndeclaredFault = ex;
		this.mOutboundContextMap = new Hashtable<OutboundContextKey, N> ();
		this.mMediationListenerContext = mediationListenerContext;
	}

	public void initialize() {
		if ((mParameterConfigs == null) || (mParameterConfigs.size() == 0)) {
			this.mIncomingMessageContextDocument = null;
			return;
		}
		// A document needs a source, either an invocation context or an undeclared fault; with
		// neither, it stays null.
		if ((mInvocationCtx == null) && (mUndeclaredFault == null)) {
			this.mIncomingMessageContextDocument = null;
			return;
		}
		GxProcessingContextMutable<I, U, N, A, S, T, X> pcxMutable = (GxProcessingContextMutable<I, U, N, A, S, T, X>) mProcessingContext;
		GxModelMutable<N, A, S, T> model = pcxMutable.getModel();
		GxNameBridge<S> nameBridge = pcxMutable.getNameBridge();
		// The document, not the root element, is what getIncomingParametersNode later returns.
		mIncomingMessageContextDocument = pcxMutable.newDocument();
		S PARAMETER_NS = nameBridge.symbolize("http://www.tibco.com/mediation");		
		S MESSAGE_CONTEXT_EL_NAME = nameBridge.symbolize("MessageContext"); 
		String PREFIX = "mediation";
		N root = model.createElement(mIncomingMessageContextDocument, PARAMETER_NS, MESSAGE_CONTEXT_EL_NAME, PREFIX);		
		model.appendChild(mIncomingMessageContextDocument, root);			
		S PARAMETER_EL_NAME = nameBridge.symbolize("parameters"); 
		N paramEl = model.createElement(mIncomingMessageContextDocument, PARAMETER_NS, PARAMETER_EL_NAME, PREFIX);
		model.appendChild(root, paramEl);
		for (Wsdl11InterfaceContextParameter paramConfig : mParameterConfigs) {
			// Configs for other directions are skipped entirely, so an INPUT context never writes
			// OUTPUT or FAULT parameters.
			if (paramConfig.getDirection().equals(mDirection)) {
				// In a fault callback, a config that lists direction parameters applies only to
				// the faults it names. For example, a fault named {ns}InvalidOrder matches a list
				// containing "InvalidOrder" but is skipped for ["Timeout"]. An empty list or a
				// missing fault name applies the config to every fault.
				if (mDirection.equals(ContextDirection.FAULT) && (mInvocationCtx != null) && (mInvocationCtx instanceof CallbackContext)) {
					CallbackContext callBackCtx = (CallbackContext) mInvocationCtx;
					if (callBackCtx.isFault()) {
						QName faultName = callBackCtx.getFaultName();
						List<String> directionParameters = paramConfig.getDirectionParameters();
						if ((directionParameters != null) && (directionParameters.size() > 0) && (faultName != null)) {
							if (!directionParameters.contains(faultName.getLocalPart())) {
								continue;
							}
						}
					}
				}
				List<String> operationNames = paramConfig.getOperationNames();
				// An empty operation list means the config applies to every operation, so the
				// current name is substituted to let the loop below match once.
				if (operationNames.size() == 0) {
					operationNames = new ArrayList<String>();
					operationNames.add(mOperationName);
				}
				// Each list entry equal to the current operation creates its own element, so a
				// repeated name yields repeated parameter elements.
				for (String op : operationNames) {
					if (op.equals(mOperationName)) {
						String parameterName = paramConfig.getName();
						S PARAMETER = nameBridge.symbolize(parameterName);
						// The element is created here but appended only by the branches below that
						// use it; the epr branch and unknown mediation types leave it detached.
						N paramNameEl = model.createElement(mIncomingMessageContextDocument, PARAMETER_NS, PARAMETER, PREFIX);
						// With an invocation context, the config's class selects how the value is
						// read; without one, only the undeclared-fault case below applies.
						if (mInvocationCtx != null) {
							if (paramConfig instanceof BasicContextParameter) {
								String paramConfigType = null;
								Object pValue = null;
								String parameterValue = "";
								QName type = ((BasicContextParameter) paramConfig).getType();
								model.appendChild(paramEl, paramNameEl);
			                    // The type's local part picks the Java class requested from the
			                    // invocation context; a missing or unrecognised type falls back to
			                    // Object.
			                    if (type != null) {
									paramConfigType = type.getLocalPart();
								}
								if (paramConfigType != null) {
									if (paramConfigType.equals("string")) {
										pValue = mInvocationCtx.getParameter(parameterName, String.class);
									} else if (paramConfigType.equals("QName")) {
										pValue = mInvocationCtx.getParameter(parameterName, QName.class);
									} else if (paramConfigType.equals("URI")) {
										pValue = mInvocationCtx.getParameter(parameterName, URI.class);
									} else if (paramConfigType.equals("int")) {
										pValue = mInvocationCtx.getParameter(parameterName, Integer.class);
									} else if (paramConfigType.equals("long")) {
										pValue = mInvocationCtx.getParameter(parameterName, Long.class);
									} else if (paramConfigType.equals("boolean")) {
										pValue = mInvocationCtx.getParameter(parameterName, Boolean.class);
									} else {
										pValue = mInvocationCtx.getParameter(parameterName, Object.class);
									}
								} else {
									pValue = mInvocationCtx.getParameter(parameterName, Object.class);
								}
								// The value is written as its toString form, and a missing value
								// still yields an empty text child, so the element is always
								// present.
								if (pValue != null) {
									parameterValue = pValue.toString();
								} else {
									parameterValue = "";
								}
							    N parameterValueText = model.createText(mIncomingMessageContextDocument, parameterValue);
		          		        model.appendChild(paramNameEl, parameterValueText);
							} else if (paramConfig instanceof ContextParameterBag) {
								model.appendChild(paramEl, paramNameEl);
		                        // Each map entry becomes an item element with name and value
		                        // children, in the map's key iteration order; a null value gives an empty value.
		                        Map<String, Object> parameterValue = (Map<String, Object>) mInvocationCtx.getParameter(parameterName, Map.class);
		                        if (parameterValue != null) {
		                        	for (String itemName : parameterValue.keySet()) {
									    S ITEM = nameBridge.symbolize("item");
									    N itemEl = model.createElement(mIncomingMessageContextDocument, PARAMETER_NS, ITEM, PREFIX);
									    model.appendChild(paramNameEl, itemEl);
									   
									    S ITEM_NAME = nameBridge.symbolize("name");
									    N itemNameEl = model.createElement(mIncomingMessageContextDocument, PARAMETER_NS, ITEM_NAME, PREFIX);
									    model.appendChild(itemEl, itemNameEl); 
									    N itemNameText = model.createText(mIncomingMessageContextDocument, itemName);
		          		                model.appendChild(itemNameEl, itemNameText);		        
									    
									    String itemValue = Objects.toString(parameterValue.get(itemName), "");
									    S ITEM_VALUE = nameBridge.symbolize("value");		
									    N itemValueEl = model.createElement(mIncomingMessageContextDocument, PARAMETER_NS, ITEM_VALUE, PREFIX);
									    model.appendChild(itemEl, itemValueEl);
									    N itemValueText = model.createText(mIncomingMessageContextDocument, itemValue);
		          		                model.appendChild(itemValueEl, itemValueText);		    
		                            }
		                        }
		                    } else if (paramConfig instanceof MessageContextParameter) {
								model.appendChild(paramEl, paramNameEl);
		          		        MessageContextParameter p = (MessageContextParameter) paramConfig; 
		          		        // Produces parameter, then an element named after the message's
		          		        // local name, then an element named after the part, holding the
		          		        // imported value node.
		          		        S messageName = nameBridge.symbolize(p.getMessage().getQName().getLocalPart());
		          		        N messageEl = model.createElement(mIncomingMessageContextDocument, PARAMETER_NS, messageName, PREFIX);
		          		        model.appendChild(paramNameEl, messageEl);
		          		        S partName = nameBridge.symbolize(p.getPartName());
		          		        N partEl = model.createElement(mIncomingMessageContextDocument, PARAMETER_NS, partName, PREFIX);
		          		        model.appendChild(messageEl, partEl);
		          		        N parameterValue = mMediationListenerContext.getContextParameter(mInvocationCtx, parameterName);
		            	    	N messageParameterValueNode = mMediationListenerContext.importNodeEx(model, mIncomingMessageContextDocument, parameterValue, true);
		            	    	// A null import result leaves the part element empty rather than
		            	    	// appending nothing valid.
		            	    	if(messageParameterValueNode != null) {
		            	    	   model.appendChild(partEl, messageParameterValueNode);
		            	    	}
		                    } else if (paramConfig instanceof MediationContextParameter) {
								MediationContextParameter mParamConfig = (MediationContextParameter) paramConfig;
								QName type = mParamConfig.getType();
								// The mediation type's local part selects the builder; types other
								// than security, epr and the three message-context names add
								// nothing.
								if (type.getLocalPart().equals("security")) {
									model.appendChild(paramEl, paramNameEl);
									addSecurityContextNode(paramNameEl);
								} else if (type.getLocalPart().equals("epr")) {
									// The listener context builds the EPR node itself, so it is
									// imported and appended directly under parameters, not inside
									// the parameter's own element.
									N eprNode = mMediationListenerContext.createEPRMessageContextNode(mProcessingContext, mInvocationCtx, parameterName);
									N importedEPRNode = mMediationListenerContext.importNodeEx(model, mIncomingMessageContextDocument, eprNode, true);
									model.appendChild(paramEl, importedEPRNode);
								} else if (type.getLocalPart().equals("requestMessageContext") || type.getLocalPart().equals("replyMessageContext") || type.getLocalPart().equals("faultMessageContext")) {
									model.appendChild(paramEl, paramNameEl);
									addPlatformMessageContext(paramNameEl);
								}
							}
						} else if ((mUndeclaredFault != null) && (paramConfig instanceof MediationContextParameter)) {
							// Appended before the type check, so a mediation parameter of another
							// type still appears, but empty.
							model.appendChild(paramEl, paramNameEl);
							MediationContextParameter mParamConfig = (MediationContextParameter) paramConfig;
							QName type = mParamConfig.getType();
							if (type.getLocalPart().equals("fault")) {
								addUndeclaredFaultElement(paramNameEl);
							} 
						}						
					}					
   				} 
			}
		}
	}

	/**
	 * Writes a fault element only when at least one of code, role or reason is present, with
	 * children in the order code, role, reason; only the first reason string is used.
	 */
	private void addUndeclaredFaultElement(N paramNameEl) {
		GxProcessingContextMutable<I, U, N, A, S, T, X> pcxMutable = (GxProcessingContextMutable<I, U, N, A, S, T, X>) mProcessingContext;
		GxModelMutable<N, A, S, T> model = pcxMutable.getModel();
		GxNameBridge<S> nameBridge = pcxMutable.getNameBridge();
		S PARAMETER_NS = nameBridge.symbolize("http://www.tibco.com/mediation");		
		String PREFIX = "mediation";
		String code = null;
		if (mUndeclaredFault.getCode() != null) {
			// The fault code object carries a nested code whose string form becomes the text.
			code = mUndeclaredFault.getCode().getCode().toString();
		}		
		String[] reason = mUndeclaredFault.getReason();
		String role = null;
		if (mUndeclaredFault.getRole() != null) {
			role = mUndeclaredFault.getRole().toString();
		}		
		if ((code != null) || (role != null) || (reason != null)) {
			S FAULT = nameBridge.symbolize("fault");
			N faultEl = model.createElement(mIncomingMessageContextDocument, PARAMETER_NS, FAULT, PREFIX);
			model.appendChild(paramNameEl, faultEl);
			if (code != null) {
				S CODE = nameBridge.symbolize("code");
				N codeEl = model.createElement(mIncomingMessageContextDocument, PARAMETER_NS, CODE, PREFIX);
				N codeValueEl = model.createText(mIncomingMessageContextDocument, code);
		        model.appendChild(codeEl, codeValueEl);	
		        model.appendChild(faultEl, codeEl);
			}
			
			if (role != null) {
				S ROLE = nameBridge.symbolize("role");
				N roleEl = model.createElement(mIncomingMessageContextDocument, PARAMETER_NS, ROLE, PREFIX);
				N roleValueEl = model.createText(mIncomingMessageContextDocument, role);
		        model.appendChild(roleEl, roleValueEl);	
		        model.appendChild(faultEl, roleEl);
			}

			if (reason != null) {
				S REASON = nameBridge.symbolize("reason");
				N reasonEl = model.createElement(mIncomingMessageContextDocument, PARAMETER_NS, REASON, PREFIX);
				N reasonValueEl = model.createText(mIncomingMessageContextDocument, reason[0]);
		        model.appendChild(reasonEl, reasonValueEl);	
		        model.appendChild(faultEl, reasonEl);
			}			
		}
	}

	/**
	 * getPublicCredentials is typed by class, so the set holds only SAML 2.0 Assertion
	 * credentials.
	 */
	@SuppressWarnings("unchecked")
	private void addSecurityContextNode(N paramNode) {
		if (mInvocationCtx != null) {
			Subject subject = mInvocationCtx.getSecuritySubject();
			// With no security subject, the parameter element stays empty.
			if (subject == null) {
				return;
			}
						
			GxProcessingContextMutable<I, U, N, A, S, T, X> pcxMutable = (GxProcessingContextMutable<I, U, N, A, S, T, X>) mProcessingContext;
			GxModelMutable<N, A, S, T> model = pcxMutable.getModel();
			Set<Assertion> saml20Assertions = subject.getPublicCredentials(Assertion.class);

			Iterator<Assertion> assertionsIterator = saml20Assertions.iterator();            
			// Each assertion is converted to a node by the listener context and imported into this
			// document, because nodes built elsewhere cannot be appended directly; null results at
			// either step are skipped.
			while (assertionsIterator.hasNext()) {
				Assertion saml20Assertion = assertionsIterator.next();
				if (saml20Assertion != null) {
                    N element = mMediationListenerContext.getSamlAssertionNode(mProcessingContext, saml20Assertion);
                    if(element != null) {
                        N saml20AssertionNode = mMediationListenerContext.importNodeEx(model,mIncomingMessageContextDocument,element,true);
						if (saml20AssertionNode != null) {
							model.appendChild(paramNode, saml20AssertionNode);
						}
					}
				}
			}
		}	
	}

	/**
	 * Always adds three elements in the platform message-context namespace with no prefix, in the
	 * order CorrelationID, ContextID, ParentContextID; a missing value leaves its element empty.
	 */
	private void addPlatformMessageContext(N paramNode) {
		if (mInvocationCtx != null) {
			GxProcessingContextMutable<I, U, N, A, S, T, X> pcxMutable = (GxProcessingContextMutable<I, U, N, A, S, T, X>) mProcessingContext;
			GxModelMutable<N, A, S, T> model = pcxMutable.getModel();
			GxNameBridge<S> nameBridge = pcxMutable.getNameBridge();
			S PLATMSG_CONTEXT_NS = nameBridge.symbolize("http://xsd.tns.tibco.com/amsb/platform/messagecontext");
			
			S CORRELATION_ID = nameBridge.symbolize("CorrelationID");
			N correlationIDEl = model.createElement(mIncomingMessageContextDocument, PLATMSG_CONTEXT_NS, CORRELATION_ID, "");
			model.appendChild(paramNode, correlationIDEl);
			String correlationID = null;			
			// For INPUT the IDs come from the invocation context itself; for other directions they
			// come from the request context of a callback, and a non-callback context leaves them
			// empty.
			if (mDirection.equals(ContextDirection.INPUT)) {
			    correlationID = mInvocationCtx.getCorrelationID();
			} else if ((mInvocationCtx != null) && (mInvocationCtx instanceof CallbackContext)) {
				correlationID = ((CallbackContext) mInvocationCtx).getRequestContext().getCorrelationID();
			}
			if (correlationID != null) {
			    N correlationIDText = model.createText(mIncomingMessageContextDocument, correlationID);
		        model.appendChild(correlationIDEl, correlationIDText);
			}
	        
			S CONTEXT_ID = nameBridge.symbolize("ContextID");
			N contextIDEl = model.createElement(mIncomingMessageContextDocument, PLATMSG_CONTEXT_NS, CONTEXT_ID, "");
			model.appendChild(paramNode, contextIDEl);
			String contextID = null;			
			if (mDirection.equals(ContextDirection.INPUT)) {
				contextID = mInvocationCtx.getContextID();
			} else if ((mInvocationCtx != null) && (mInvocationCtx instanceof CallbackContext)) {
				contextID = ((CallbackContext) mInvocationCtx).getRequestContext().getContextID();
			}
			if (contextID != null) {
			    N contextIDText = model.createText(mIncomingMessageContextDocument, contextID);
		        model.appendChild(contextIDEl, contextIDText);		        
			}
			
			S PARENT_CONTEXT_ID = nameBridge.symbolize("ParentContextID");
			N parentContextIDEl = model.createElement(mIncomingMessageContextDocument, PLATMSG_CONTEXT_NS, PARENT_CONTEXT_ID, "");
			model.appendChild(paramNode, parentContextIDEl);
			String parentContextID = null;			
			if (mDirection.equals(ContextDirection.INPUT)) {
				parentContextID = mInvocationCtx.getParentContextID();
			} else if ((mInvocationCtx != null) && (mInvocationCtx instanceof CallbackContext)) {
				parentContextID = ((CallbackContext) mInvocationCtx).getRequestContext().getParentContextID();
			}
			if (parentContextID != null) {
			    N parentContextIDText = model.createText(mIncomingMessageContextDocument, parentContextID);
		        model.appendChild(parentContextIDEl, parentContextIDText);
			}
		}
	}

	/**
	 * Returns the whole document built by initialize, or null if initialize has not run or found
	 * nothing to write.
	 */
	@Override
	public N getIncomingParametersNode() {
		return mIncomingMessageContextDocument;
	}

	@Override
	public N getOutboundParametersNode(OutboundContextKey key) {
		if (mOutboundContextMap != null) {
			return mOutboundContextMap.get(key);
		}
		return null;
	}

	@Override
	public void setOutboundParametersNode(OutboundContextKey key, N node) {
		if (mOutboundContextMap != null) {
			mOutboundContextMap.put(key, node);
		}
	}		
	
}
