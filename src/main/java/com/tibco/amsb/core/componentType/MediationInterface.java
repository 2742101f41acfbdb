package com.tibco.amsb.core.componentType;

import com.tibco.amf.sca.model.extensionpoints.Interface;

import org.eclipse.emf.ecore.EObject;

/**
 * A service interface of the mediation component.
 */
public interface MediationInterface extends EObject {

	String getName();

	void setName(String value);

	/** The interface; a {@link Wsdl11Interface} for a WSDL port type. */
	Interface getInterface();

	void setInterface(Interface value);
}
