package com.tibco.amsb.core.componentType;

import com.tibco.amf.sca.model.extensionpoints.Interface;

import org.eclipse.emf.ecore.EObject;

/**
 * A target interface (reference) of the mediation component.
 */
public interface TargetInterface extends EObject {

	String getName();

	void setName(String value);

	/** The interface; a {@link Wsdl11Interface} for a WSDL port type. */
	Interface getInterface();

	void setInterface(Interface value);

	/** Whether the implementation sets the reference endpoint (dynamic reference). */
	boolean isWiredByImpl();

	void setWiredByImpl(boolean value);
}
