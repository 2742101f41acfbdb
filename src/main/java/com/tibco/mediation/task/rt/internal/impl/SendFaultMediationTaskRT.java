/*
 * Works out which fault name an outgoing mediation message carries when this send-fault task runs.
 * setFaultName reads the configured fault message and resolves it against the mediation
 * operation's WSDL faults into a QName in the port type's namespace. It also flags two special
 * cases: the configured name is the runtime's OriginalFault marker, or the fault message's single
 * element part is abstract. In either case it builds lookup maps from part element and from fault
 * message QName to fault QName. execute uses these fields to set the fault QName on each message,
 * so setFaultName must run before execute.
 */
package com.tibco.mediation.task.rt.internal.impl;

import com.tibco.amf.platform.runtime.extension.Extension;
import com.tibco.amsb.core.engine.EngineLoggerUtil;
import com.tibco.amsb.core.engine.processor.MediationMessageImpl;
import com.tibco.amsb.core.engine.processor.MediationMessageState;
import com.tibco.amsb.core.mediationmodel.FaultType;
import com.tibco.amsb.core.mediationmodel.SendFault;
import com.tibco.mediation.task.rt.fault.TaskFault;
import com.tibco.mediation.task.rt.fault.TaskLifeCycleFault;
import com.tibco.mediation.task.rt.internal.InternalExchange;
import com.tibco.mediation.task.rt.internal.InternalMediationTaskRT;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.wsdl.Fault;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.PortType;
import javax.xml.namespace.QName;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.wst.wsdl.Definition;
import org.eclipse.wst.wsdl.Types;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.XSDTypeDefinition;
import org.gxml.sa.GxModel;

@Extension
public class SendFaultMediationTaskRT <I, U, N extends I, A extends I, S, T, X > extends
		InternalMediationTaskRT<I, U, N, A, S, T, X> {

	/**
	 * Port type namespace plus the resolved WSDL fault local name; null when no fault local name
	 * is found for the configured message.
	 */
	private QName mFaultQName = null;
	/**
	 * True only when the configured fault message has exactly one element part and that element,
	 * or its complex type, is declared abstract.
	 */
	private boolean isAbstractFault = false;
	/**
	 * Built only in the original-fault or abstract case; if two faults use the same part element,
	 * whichever fault is visited last wins.
	 */
	private Map<QName,QName> partElementToFaultNameMap = null;
	/**
	 * Keyed by each qualifying fault message's QName and read by execute in the original-fault
	 * case.
	 */
	private Map<QName,QName> faultMessageToFaultNameMap = null;
	/**
	 * Matched against the runtime exceptions namespace and local part OriginalFault; if the QName
	 * or either of its parts is null, it keeps its previous value, false at first.
	 */
	private boolean originalFault;
	
	public void init() throws TaskLifeCycleFault {

		super.init();
		
	}   //init()

	public void destroy() throws TaskLifeCycleFault {
	} //destroy()
	
	
	public void setFaultName(PortType mediationPortType, String mediationOperationName) {
		SendFault sendFaultCfg = (SendFault) getContext().getTaskConfiguration();
		FaultType faultTypeCfg = sendFaultCfg.getFaultType();
		QName faultMessageQName = faultTypeCfg.getFaultTypeName();  //this is the internal fault name
		if (faultMessageQName != null && faultMessageQName.getNamespaceURI()!=null && faultMessageQName.getLocalPart()!=null) {
			originalFault = faultMessageQName.getNamespaceURI().equals("http://schemas.tibco.com/amsb/rt/exceptions")
			&& faultMessageQName.getLocalPart().equals("OriginalFault"); 
		}
		Operation mediationOperation = EngineLoggerUtil.getWSDLOperationFromPortType(mediationPortType, mediationOperationName);
		String faultLocalName = EngineLoggerUtil.getWSDLFaultNameFromFaultMessageRef(mediationOperation, faultMessageQName);
		// With a null local name, the abstract check below is skipped, so isAbstractFault keeps
		// its earlier value.
		if(faultLocalName == null) {
			mFaultQName = null;
		}else {
			mFaultQName = new QName( mediationPortType.getQName().getNamespaceURI(), faultLocalName);
		}
		
		if (mFaultQName != null) {
			isAbstractFault = isAbstractFault(mediationPortType,mediationOperationName,faultMessageQName);
		}
		
		// Fresh maps are created on each call, so calling setFaultName again rebuilds them rather
		// than merging.
		if (originalFault|| isAbstractFault) {
			partElementToFaultNameMap = new HashMap<QName,QName>();
			faultMessageToFaultNameMap = new HashMap<QName,QName>();
			generateFaultMessageMaps(mediationPortType,mediationOperationName);
		}
	}
	
	/**
	 * Only operations with the given name are checked. An empty fault map, a matching fault
	 * message without exactly one part, or a part declared by type stops the search with false. An
	 * element part returns true if the resolved element or its complex type is abstract; otherwise
	 * the scan goes on and ends with false.
	 */
	private boolean isAbstractFault(PortType mediationPortType, String mediationOperationName, QName sendFaultMessageQName) {
		
		boolean abstractFault = false;
		
		List<Operation> operations = mediationPortType.getOperations();
		for (Operation operation: operations) {
			if (operation.getName().equals(mediationOperationName)) {
				Map faults = operation.getFaults();
				if (faults == null || faults.isEmpty()) {  //This is an invalid scenario.  Null is NOT a valid abstract fault
					return false;
				}else {
					Set<Entry> faultSet = faults.entrySet();
					for (Entry faultEntry : faultSet) {
						Fault fault = (Fault) faultEntry.getValue();
						Message faultMessage = fault.getMessage();
						if (faultMessage != null && sendFaultMessageQName.equals(faultMessage.getQName())) {
							//We are in send fault operation
							Map parts = faultMessage.getParts();
							if (parts== null || parts.size() != 1) {
								// Invalid scenario.  NULL, no part or multiple part are NOT valid abstract fault
								return false;
							}else {
								//NOW wer are evaluating the a fault message with one part
								Set<Entry> partSet = parts.entrySet();
								Entry partEntry = partSet.iterator().next();
								Part part = (Part) partEntry.getValue();
								if (part.getTypeName() != null) {
									//the part is not and element.  this is  invalid scenario.  no support for abstract type fault and non abstract element fault
									return false;
								}
								QName partElementName = part.getElementName();
			                    
			                    // The cast reaches the EMF resource that holds the WSDL, so the
			                    // element can be resolved from its inline schemas.
			                    XSDElementDeclaration xsdElement = findElement(((org.eclipse.wst.wsdl.PortType)mediationPortType).eResource(), partElementName);
			                    if (xsdElement != null ) {                	
			                    	if(xsdElement.isAbstract()) return true;
			                		XSDTypeDefinition typeDef = xsdElement.getTypeDefinition();
			                		if (typeDef instanceof XSDComplexTypeDefinition) {
				    	                XSDComplexTypeDefinition complexTypeDef = (XSDComplexTypeDefinition) typeDef;
				    	                if (complexTypeDef.isAbstract()) return true;
				    	            }
			                    }
							}
						}
					}
				}
			}
		}	
		return abstractFault;
	}

	/**
	 * Treats the resource's first root as the WSDL definition and returns null when the resource
	 * is empty or has no types section.
	 */
	private XSDElementDeclaration findElement(Resource resource, QName partElementName) {
		
        XSDElementDeclaration xsdElement =null;
        
        EList<EObject> resourceContents = resource.getContents();
        if (resourceContents.size() == 0) {
             return xsdElement;
        }
        Definition definition = (Definition)resourceContents.get(0);//wsdl
        Types types = (Types) definition.getTypes();
        
        if (types != null) {
	        @SuppressWarnings("rawtypes")
			Iterator itrSchema = types.getSchemas().iterator();
	        
	        while (itrSchema.hasNext()) {
	        	XSDSchema schema = (XSDSchema) itrSchema.next();
	            xsdElement = schema.resolveElementDeclaration(partElementName.getNamespaceURI(), partElementName.getLocalPart());
	            // The loop stops only on a declaration that has a type definition; otherwise the
	            // next schema's result overwrites it, so the last schema's result, even if it has
	            // no type, is returned.
	            if (xsdElement != null && xsdElement.getTypeDefinition() != null) {
	                 break;
	            }
	        }
        }
        return xsdElement;
	}

	
	/**
	 * Unlike isAbstractFault, invalid faults are skipped rather than ending the scan, and every
	 * fault with a single element part is mapped whether or not it is abstract.
	 */
	private void generateFaultMessageMaps(PortType mediationPortType, String mediationOperationName) {
		
		List<Operation> operations = mediationPortType.getOperations();
		for (Operation operation: operations) {
			if (operation.getName().equals(mediationOperationName)) {
				Map faults = operation.getFaults();
				if (faults == null || faults.isEmpty()) {  //This is an invalid scenario.  Null is NOT a valid abstract fault
					return;
				}else {
					Set<Entry> faultSet = faults.entrySet();
					for (Entry faultEntry : faultSet) {
						Fault fault = (Fault) faultEntry.getValue();
						Message faultMessage = fault.getMessage();
						if (faultMessage == null ) {
							//Invalid scenario. 
							continue;
						}
						
						Map parts = faultMessage.getParts();
						if (parts== null ||  parts.size() != 1) {
							// Invalid scenario.  NULL, no part or multiple part are NOT valid abstract fault
							continue;
						}else {
							//NOW wer are evaluating the a fault message with one part
							Set<Entry> partSet = parts.entrySet();
							Entry partEntry = partSet.iterator().next();
							Part part = (Part) partEntry.getValue();
							if (part.getTypeName() != null) {
								//the part is not and element.  this is  invalid scenario.  no support for abstract type fault and non abstract element fault
								continue;
							}
							// Built the same way as mFaultQName, so map values and the default
							// fault name share the port type namespace.
							QName faultQName = new QName( mediationPortType.getQName().getNamespaceURI(), fault.getName());
							partElementToFaultNameMap.put(part.getElementName(), faultQName);
							faultMessageToFaultNameMap.put(faultMessage.getQName(), faultQName);
							
							
						}
					}
				}
			}
			
		}
	}

	
	@Override
    public N execute(N input,
                     InternalExchange<I, U, N, A, S, T, X> internalExchange)
    throws TaskFault {
		
		// In the normal path an abstract fault is resolved from the message body, and every miss
		// falls back to mFaultQName.
		if (!originalFault) {
			if (isAbstractFault) {
				N faultMessageData = internalExchange.getMessageData();
				QName faultQName = null;
				if (faultMessageData !=null) {
         
					//get actual fault Name
					try {
						// The actual fault element is taken three first-child steps below the
						// message data, and its namespace and local name are looked up in
						// partElementToFaultNameMap; any Throwable is handled as no match.
						GxModel<N, A, S, T> model = internalExchange.getXMLProcessingContext().getModel();
						N faultElement = model.getFirstChildElement(model.getFirstChildElement(
								model.getFirstChildElement(faultMessageData)));
						QName faultElementQName = new QName(model.getNamespaceURIAsString(faultElement),
								model.getLocalNameAsString(faultElement));
						faultQName = partElementToFaultNameMap.get(faultElementQName);
					}catch (Throwable    e) {
						//fault name
						faultQName = null;
					}

					if (faultQName != null) {
						internalExchange.getMediationMessage().setFaultQName(faultQName);
					}else {
						internalExchange.getMediationMessage().setFaultQName(mFaultQName);
					}
				}else {
					internalExchange.getMediationMessage().setFaultQName(mFaultQName);
				}
			}else {					
				internalExchange.getMediationMessage().setFaultQName(mFaultQName);
			}
		}else {
			// In the original-fault path only messages in the task-fault path state are changed,
			// and messages in any other state keep their fault QName.
			MediationMessageImpl<I,U,N,A, S, T, X> mediationMsg = 
				(MediationMessageImpl<I, U, N, A, S, T, X>) internalExchange.getMediationMessage();
			if (mediationMsg.getState() == MediationMessageState.MEDIATION_TASKFAULT_PATH_MESSAGE) {
				
				QName faultQName = null;
				try {
					// The message's current fault QName is treated as a fault message name; if it
					// is absent or not in the map, the fault QName is set to null.
					QName faultMessageQName = mediationMsg.getFaultQName();
					if (faultMessageQName != null) {
						faultQName = faultMessageToFaultNameMap.get(faultMessageQName);
					}
				}catch (Throwable e) {
					//fault name
					faultQName = null;
				}
				internalExchange.getMediationMessage().setFaultQName(faultQName);
			}
		}
		// The result is always null; the task's only effect is the fault QName set on the
		// mediation message.
		return null;
    }
	
}  //Class
