/*
 * Creates the objects of the component type model (mediation and target interfaces, WSDL 1.1
 * interfaces, properties and mediation context parameters) through the shared eINSTANCE. Each
 * create method returns a new, empty implementation object whose fields the caller then fills in
 * with setters.
 */
package com.tibco.amsb.core.componentType;

import com.tibco.amsb.core.componentType.impl.MediationContextParameterImpl;
import com.tibco.amsb.core.componentType.impl.MediationInterfaceImpl;
import com.tibco.amsb.core.componentType.impl.PropertyImpl;
import com.tibco.amsb.core.componentType.impl.TargetInterfaceImpl;
import com.tibco.amsb.core.componentType.impl.Wsdl11InterfaceImpl;

/**
 * Creates the objects of the component type model.
 */
public class ComponentTypeFactory {

	/** The factory instance. */
	public static final ComponentTypeFactory eINSTANCE = new ComponentTypeFactory();

	/**
	 * Protected, so other code goes through eINSTANCE while subclasses can still be made.
	 */
	protected ComponentTypeFactory() {
	}

	public MediationInterface createMediationInterface() {
		return new MediationInterfaceImpl();
	}

	public TargetInterface createTargetInterface() {
		return new TargetInterfaceImpl();
	}

	public Wsdl11Interface createWsdl11Interface() {
		return new Wsdl11InterfaceImpl();
	}

	public Property createProperty() {
		return new PropertyImpl();
	}

	public MediationContextParameter createMediationContextParameter() {
		return new MediationContextParameterImpl();
	}
}
