package com.tibco.amsb.core.componentType;

import org.eclipse.emf.ecore.EObject;

/**
 * A property of the mediation flow, named like the component property that gives its value.
 */
public interface Property extends EObject {

	String getName();

	void setName(String value);

	void setSimpleValue(String value);
}
