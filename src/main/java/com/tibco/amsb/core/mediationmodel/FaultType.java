package com.tibco.amsb.core.mediationmodel;

import javax.xml.namespace.QName;

import org.eclipse.emf.ecore.EObject;

/**
 * The name of a fault.
 */
public interface FaultType extends EObject {

	/** The fault message QName. */
	QName getFaultTypeName();

	void setFaultTypeName(QName value);
}
