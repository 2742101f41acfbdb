/*
 * Copies context parameters from an XML node tree into an invocation context, and builds a SOAP
 * fault from fault parameters. Both static methods walk the configs in order. They keep a config
 * only if its direction matches and its operation list is empty or names the operation. For each
 * kept config they look for the first parameter element whose local name equals the config name.
 * addContextParameters converts the value by config kind: typed basic values, name/value bags into
 * a Map, message nodes handed to the listener context, and "epr" endpoint references.
 * getUndeclaredFaultContextParameters returns as soon as it finds a matching "fault" parameter, or
 * null.
 */
package com.tibco.amsb.core.engine.context;

import com.tibco.amf.platform.runtime.extension.context.MutableInvocationContext;
import com.tibco.amf.platform.runtime.extension.context.MutableRequestContext;
import com.tibco.amf.platform.runtime.extension.exception.SOAPCode;
import com.tibco.amf.platform.runtime.extension.exception.SOAPException;
import com.tibco.amf.sca.model.extensionpoints.BasicContextParameter;
import com.tibco.amf.sca.model.extensionpoints.ContextDirection;
import com.tibco.amf.sca.model.extensionpoints.ContextParameterBag;
import com.tibco.amf.sca.model.extensionpoints.MessageContextParameter;
import com.tibco.amf.sca.model.extensionpoints.Wsdl11InterfaceContextParameter;
import com.tibco.amsb.core.componentType.MediationContextParameter;
import com.tibco.amsb.core.engine.databinding.MediationListenerContext;

import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.gxml.sa.GxModel;
import org.gxml.sa.GxProcessingContext;

public class ContextParameterUtil {

	/**
	 * The private constructor keeps the class from being instantiated, so callers reach its
	 * helpers only through static calls.
	 */
	private ContextParameterUtil() {}
	
	@SuppressWarnings("unchecked")
	public static <I, U, N extends I, A extends I, S, T, X> void addContextParameters(GxProcessingContext<I, U, N, A, S, T, X> pcx, MediationListenerContext<I, U, N, A, S, T, X> listenerContext, MutableInvocationContext requestContext, N contextParameterNodeRoot, List<Wsdl11InterfaceContextParameter> parameterConfigs, String operationName, ContextDirection direction) {
		// A null root adds nothing and leaves requestContext as it was.
		if(contextParameterNodeRoot == null) {
			return;
		}
		
		GxModel<N, A, S, T> model = pcx.getModel();
		// The parameter elements are the children of the node two first-child steps below the
		// root, and every branch below searches them.
		final N contextParameterNode = model.getFirstChild(model.getFirstChild(contextParameterNodeRoot));
		
		Iterator<Wsdl11InterfaceContextParameter> parameterConfigsIterator = parameterConfigs.iterator();
		while(parameterConfigsIterator.hasNext()) {
			Wsdl11InterfaceContextParameter paramConfig = parameterConfigsIterator.next(); 
			if(paramConfig.getDirection().equals(direction)) {
				// An empty operation list applies the config to every operation, while a list
				// holding only "submit" matches only when operationName is "submit".
				if(paramConfig.getOperationNames().size() == 0 || paramConfig.getOperationNames().contains(operationName)) {
					String paramName = paramConfig.getName();
					
					// Each config gets a fresh iterator so its search starts at the first
					// parameter element; the "epr" branch replaces it with another.
					Iterator<N> parametersIterator  = model.getChildElements(contextParameterNode).iterator();;
					
					// only the first node matching the parameter name is used
					if(paramConfig instanceof BasicContextParameter) {
						while(parametersIterator.hasNext()) {
							N parameterNode = parametersIterator.next();
							if(model.getLocalNameAsString(parameterNode).equals(paramName)) {
								String paramValue = model.getStringValue(parameterNode);
								// Only the local part of the declared type picks the conversion,
								// so the namespace is ignored; for example "int" with text "42"
								// stores Integer 42.
								String paramConfigType = ((BasicContextParameter)paramConfig).getType().getLocalPart();
								if(paramConfigType.equals("string")) {
									requestContext.setParameter(paramName, String.class, paramValue);
								} else if(paramConfigType.equals("QName")) {
									// QName.valueOf takes either "{namespace}local" or a bare
									// local name.
									QName name = QName.valueOf(paramValue);
									requestContext.setParameter(paramName, QName.class, name);								
								} else if(paramConfigType.equals("URI")) {
									// If the text is not valid URI syntax, the stack trace is
									// printed and no parameter is set for this name.
									try {
										URI uri = new URI(paramValue);
										requestContext.setParameter(paramName,URI.class, uri);								
									} catch(Exception ignore) {
										ignore.printStackTrace();
									}
								} else if(paramConfigType.equals("int")) {
									// Integer.parseInt and Long.parseLong throw
									// NumberFormatException on text such as "abc". That exception
									// is not caught here, so it leaves the method and the
									// remaining configs are not processed.
									requestContext.setParameter(paramName, Integer.class, Integer.parseInt(paramValue));
								} else if(paramConfigType.equals("long")) {
									requestContext.setParameter(paramName, Long.class, Long.parseLong(paramValue));
								} else if(paramConfigType.equals("boolean")) {
									// Boolean.parseBoolean gives true only for "true" in any
									// letter case; any other text, such as "yes", becomes false.
									requestContext.setParameter(paramName, Boolean.class, Boolean.parseBoolean(paramValue));
								} else {
									// An unrecognised type falls back to storing the raw string.
									requestContext.setParameter(paramName, String.class, paramValue);
								}
								break;
							}
						}
					} else if(paramConfig instanceof ContextParameterBag) {
						while(parametersIterator.hasNext()) {
							N parameterNode = parametersIterator.next();
							if(model.getLocalNameAsString(parameterNode).equals(paramName)) {
								// Each child of the bag element is an item read through its "name"
								// and "value" children. An item lacking either child is dropped,
								// and a repeated name keeps the last value put.
								Map<String,String> bag = new HashMap<String, String>();
								
								Iterator<N> bagItemIterator	 = model.getChildElements(parameterNode).iterator();

								while(bagItemIterator.hasNext()) {
									N bagItemNode = bagItemIterator.next();
									
									String bagItemName = null;
									String bagItemValue = null;									
									
									Iterator<N> bagItemChildIterator = model.getChildElements(bagItemNode).iterator();
									while(bagItemChildIterator.hasNext()) {
										N bagItemChildNode = bagItemChildIterator.next();

										if(model.getLocalNameAsString(bagItemChildNode).equals("name")) {
											bagItemName = model.getStringValue(bagItemChildNode);
										} else if(model.getLocalNameAsString(bagItemChildNode).equals("value")) {
											bagItemValue = model.getStringValue(bagItemChildNode);
										}
									}
									if (bagItemName != null && bagItemValue != null) {
										bag.put(bagItemName, bagItemValue);
									}
								}								
								// The map is stored even when no item was complete, so an empty
								// bag still sets the parameter.
								requestContext.setParameter(paramName, Map.class, bag);								
								break;
							}							
						}

						
					} else if(paramConfig instanceof MessageContextParameter) {
						while(parametersIterator.hasNext()) {
							N parameterNode = parametersIterator.next();
							if(model.getLocalNameAsString(parameterNode).equals(paramName)) {
								// The node passed on is three first-child steps below the matching
								// element, and the listener context decides how it is stored.
								N paramValue = model.getFirstChild(model.getFirstChild(model.getFirstChild(parameterNode)));
								
								listenerContext.setContextParameter(requestContext, paramName, paramValue);
								break;
							}
						}
					} else if (paramConfig instanceof MediationContextParameter) {
						// Only the "epr" type is handled here; a "fault" mediation parameter is
						// read by getUndeclaredFaultContextParameters instead.
						if(((MediationContextParameter)paramConfig).getType().getLocalPart().equals("epr")) {
							
							// This branch ignores paramName and reads to, replyTo and faultTo from
							// the children of the first child of the parameter container.
							parametersIterator = model.getChildElements(model.getFirstChild(contextParameterNode)).iterator();
							// For a context that is not a MutableRequestContext, endpoint
							// references are skipped without notice.
							if(requestContext instanceof MutableRequestContext) {
								MutableRequestContext ctx = (MutableRequestContext)requestContext;
								while(parametersIterator.hasNext()) {
									N eprNode = parametersIterator.next();
									
									if(model.getLocalNameAsString(eprNode).equals("to")) {
										ctx.setEndpointReference(listenerContext.getEndpointReferenceInstance(pcx, eprNode));
									} else if(model.getLocalNameAsString(eprNode).equals("replyTo")) {
										ctx.setReplyEndpointReference(listenerContext.getEndpointReferenceInstance(pcx, eprNode));
									} else if(model.getLocalNameAsString(eprNode).equals("faultTo")) {
										ctx.setFaultEndpointReference(listenerContext.getEndpointReferenceInstance(pcx, eprNode));						
									}
								}
							}
						}
					}
				}
			}
		}
	}	
	
	/**
	 * Returns a SOAPException built from the first present parameter whose config is
	 * FAULT-direction, MediationContextParameter-kind and "fault"-typed. Returns null when the
	 * node is null or nothing matches.
	 */
	public static <I, U, N extends I, A extends I, S, T, X> SOAPException getUndeclaredFaultContextParameters(GxProcessingContext<I, U, N, A, S, T, X> pcx, N contextParameterNode, List<Wsdl11InterfaceContextParameter> parameterConfigs, String operationName) {
		if(contextParameterNode == null) {
			return null;
		}
		
		GxModel<N, A, S, T> model = pcx.getModel();
		// Every config scans all the parameter elements with an iterator of its own.
		Iterable<N> parameters = model.getChildElements(model.getFirstChild(model.getFirstChild(contextParameterNode)));
		
		Iterator<Wsdl11InterfaceContextParameter> parameterConfigsIterator = parameterConfigs.iterator();
		while(parameterConfigsIterator.hasNext()) {
			Wsdl11InterfaceContextParameter paramConfig = parameterConfigsIterator.next(); 
			if(paramConfig.getDirection().equals(ContextDirection.FAULT)) {
				if(paramConfig.getOperationNames().size() == 0 || paramConfig.getOperationNames().contains(operationName)) {
					String paramName = paramConfig.getName();
					
					if (paramConfig instanceof MediationContextParameter) {
						MediationContextParameter mediationParam = (MediationContextParameter)paramConfig;
						QName type = mediationParam.getType();
						if(type.getLocalPart().equals("fault")) {
							
							Iterator<N> parametersIterator = parameters.iterator();
							while(parametersIterator.hasNext()) {
								N parameterNode = parametersIterator.next();
								if(model.getLocalNameAsString(parameterNode).equals(paramName)) {
									
									// The code, role and reason elements are the children of the
									// first child of the matching parameter element.
									Iterator<N> faultChildrenIterator = model.getChildElements(model.getFirstChild(parameterNode)).iterator();
									SOAPCode soapCode = null;
									// The reason array has one slot and holds null when no reason
									// element is present.
									String soapReason[] = new String[1];
									URI soapRole = null;
									while(faultChildrenIterator.hasNext()) {
										N faultChild = faultChildrenIterator.next();
										
										if(model.getLocalNameAsString(faultChild).equals("code")) {
											String code = model.getStringValue(faultChild);
											// The code text is parsed as a QName, so "{ns}Server"
											// gives namespace ns and local part Server.
											soapCode = new SOAPCode(QName.valueOf(code), null);
										} else if (model.getLocalNameAsString(faultChild).equals("role")) {
											String role = model.getStringValue(faultChild);
											// A role that is not valid URI syntax leaves soapRole
											// null without any report.
											try {
												soapRole = new URI(role);
											} catch (Exception ignore) {
												
											}
										} else if (model.getLocalNameAsString(faultChild).equals("reason")) {
											String reason = model.getStringValue(faultChild);
											soapReason[0] = reason;
										}
										
									}
									// The method returns at the first matching element even if its
									// code is still null, and later configs are not examined.
									return new SOAPException(soapCode, soapReason, null, soapRole, null);									
								}
							}		
							
						}
					}
				}
			}
		}			
		
		
		// Reached when no fault config matched a present parameter element.
		return null;
	}	
	
}
