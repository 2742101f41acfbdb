/*
 * Stand-in for the Eclipse WST WSDL model (org.eclipse.wst.wsdl), which no registry serves:
 * the types of a WSDL read with wsdl4j, its inline schemas built as org.eclipse.xsd schemas.
 */
package org.eclipse.wst.wsdl.impl;

import javax.wsdl.extensions.schema.Schema;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.wst.wsdl.Types;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.impl.XSDSchemaImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Builds one XSDSchema per inline xsd:schema of the wsdl4j types.
 */
public class TypesImpl extends MinimalEObjectImpl.Container implements Types {

	private static final String XMLNS_URI = "http://www.w3.org/2000/xmlns/";

	private final EList<XSDSchema> mSchemas = new BasicEList<XSDSchema>();

	public TypesImpl(javax.wsdl.Types types, String schemaLocation) {
		for (Object extElement : types.getExtensibilityElements()) {
			if (extElement instanceof Schema) {
				XSDSchema schema = XSDSchemaImpl.createSchema(standalone(((Schema) extElement).getElement()));
				schema.setSchemaLocation(schemaLocation);
				mSchemas.add(schema);
			}
		}
	}

	/**
	 * A copy of the inline schema element in a document of its own, carrying the namespace
	 * declarations that it inherits from the WSDL (e.g. the prefix of the target namespace).
	 */
	private static Element standalone(Element schemaElement) {
		Document document = schemaElement.getOwnerDocument().getImplementation().createDocument(null, null, null);
		Element copy = (Element) document.importNode(schemaElement, true);
		document.appendChild(copy);
		for (Node ancestor = schemaElement.getParentNode(); ancestor instanceof Element; ancestor = ancestor.getParentNode()) {
			NamedNodeMap attributes = ancestor.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				Attr attribute = (Attr) attributes.item(i);
				if (XMLNS_URI.equals(attribute.getNamespaceURI())
						&& !copy.hasAttributeNS(XMLNS_URI, attribute.getLocalName())) {
					copy.setAttributeNS(XMLNS_URI, attribute.getName(), attribute.getValue());
				}
			}
		}
		return copy;
	}

	public EList<XSDSchema> getSchemas() {
		return mSchemas;
	}
}
