package com.tibco.amsb.core.mediationmodel;

import com.tibco.amsb.core.componentType.MediationInterface;
import com.tibco.amsb.core.componentType.Property;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The mediation flow of a component: its service interfaces, operation implementations,
 * target endpoints and properties. Its Resource URI locates the flow resources.
 */
public interface MediationService extends EObject {

	/** The flow name; the flow's resources lie in the folder "<name>/" beside the flow resource. */
	String getName();

	void setName(String value);

	/** The namespace of the flow properties element. */
	String getTargetNamespace();

	void setTargetNamespace(String value);

	EList<MediationInterface> getInterfaces();

	EList<OperationImplementation> getOperationImplementations();

	EList<TargetEndpoint> getTargetEndpoints();

	EList<Property> getProperties();
}
