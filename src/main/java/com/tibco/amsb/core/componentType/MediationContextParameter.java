package com.tibco.amsb.core.componentType;

import com.tibco.amf.sca.model.extensionpoints.ContextDirection;
import com.tibco.amf.sca.model.extensionpoints.Wsdl11InterfaceContextParameter;

import javax.xml.namespace.QName;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A context parameter whose value the engine takes from the mediation exchange; its type's local
 * name says which ("security", "epr", "requestMessageContext", "replyMessageContext",
 * "faultMessageContext", "fault").
 */
public interface MediationContextParameter extends Wsdl11InterfaceContextParameter, EObject {

	QName getType();

	void setType(QName value);

	void setName(String value);

	void setDirection(ContextDirection value);

	EList<String> getOperationNames();

	EList<String> getDirectionParameters();
}
