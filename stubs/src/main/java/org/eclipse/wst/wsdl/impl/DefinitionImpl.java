/*
 * Stand-in for the Eclipse WST WSDL model (org.eclipse.wst.wsdl), which no registry serves:
 * the definition of a WSDL read with wsdl4j, holding its port types and types.
 */
package org.eclipse.wst.wsdl.impl;

import javax.xml.namespace.QName;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.wst.wsdl.Definition;
import org.eclipse.wst.wsdl.PortType;
import org.eclipse.wst.wsdl.Types;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Wraps the wsdl4j definition; its port types (in document order) and types are contained in it.
 */
public class DefinitionImpl extends MinimalEObjectImpl.Container implements Definition {

	private static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";

	private final EList<PortType> mPortTypes = new BasicEList<PortType>();

	private Types mTypes;

	/**
	 * @param definition the wsdl4j definition
	 * @param definitionElement the wsdl:definitions element it was read from
	 * @param location the location of the WSDL, given to its schemas
	 */
	public DefinitionImpl(javax.wsdl.Definition definition, Element definitionElement, String location) {
		for (Node child = definitionElement.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && WSDL_NS.equals(child.getNamespaceURI())
					&& "portType".equals(child.getLocalName())) {
				QName name = new QName(definition.getTargetNamespace(), ((Element) child).getAttribute("name"));
				PortTypeImpl portType = new PortTypeImpl(definition.getPortType(name));
				portType.eBasicSetContainer(this, InternalEObject.EOPPOSITE_FEATURE_BASE, null);
				mPortTypes.add(portType);
			}
		}
		if (definition.getTypes() != null) {
			TypesImpl types = new TypesImpl(definition.getTypes(), location);
			types.eBasicSetContainer(this, InternalEObject.EOPPOSITE_FEATURE_BASE - 1, null);
			mTypes = types;
		}
	}

	public Types getTypes() {
		return mTypes;
	}

	public EList<PortType> getEPortTypes() {
		return mPortTypes;
	}
}
