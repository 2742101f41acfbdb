/*
 * Holds a WSDL 1.1 port type together with its context parameters;
 * MediationComponentImplementation.init reads the port type from here to build the listeners of a
 * service interface.
 */
package com.tibco.amsb.core.componentType.impl;

import com.tibco.amf.sca.model.extensionpoints.Wsdl11InterfaceContextParameter;
import com.tibco.amsb.core.componentType.Wsdl11Interface;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.wst.wsdl.PortType;

/**
 * Plain implementation of {@link Wsdl11Interface}.
 */
public class Wsdl11InterfaceImpl extends MinimalEObjectImpl.Container implements Wsdl11Interface {

	protected PortType mPortType;

	/**
	 * Created once and returned as is by getContextParameters, so parameters, for example
	 * MediationContextParameter objects, which extend Wsdl11InterfaceContextParameter, are
	 * attached by adding them to the returned list.
	 */
	protected final EList<Wsdl11InterfaceContextParameter> mContextParameters = new BasicEList<Wsdl11InterfaceContextParameter>();

	public PortType getPortType() {
		return mPortType;
	}

	public void setPortType(PortType value) {
		mPortType = value;
	}

	public EList<Wsdl11InterfaceContextParameter> getContextParameters() {
		return mContextParameters;
	}
}
