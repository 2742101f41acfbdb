/*
 * Stand-in for the Eclipse WST WSDL model (org.eclipse.wst.wsdl), which no registry serves:
 * the types section of a WSDL definition, with its inline schemas as org.eclipse.xsd schemas.
 */
package org.eclipse.wst.wsdl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xsd.XSDSchema;

/**
 * The types of a WSDL definition.
 */
public interface Types extends EObject {

	/**
	 * @return the inline schemas of the types section, in document order
	 */
	EList<XSDSchema> getSchemas();
}
