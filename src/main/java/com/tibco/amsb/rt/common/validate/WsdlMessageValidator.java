package com.tibco.amsb.rt.common.validate;

import com.tibco.amsb.rt.common.DomNodes;
import com.tibco.amsb.rt.common.WSDLMessagePartInfo;
import com.tibco.mediation.task.rt.context.DataBindingType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.validation.Schema;

import org.eclipse.wst.wsdl.Definition;
import org.eclipse.wst.wsdl.PortType;
import org.eclipse.wst.wsdl.Types;
import org.eclipse.xsd.XSDSchema;
import org.gxml.sa.GxProcessingContext;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Validates the parts of WSDL messages against the schemas in the types of the port types' WSDLs.
 */
public class WsdlMessageValidator<I, U, N extends I, A extends I, S, T, X> {

	private static final String XMLNS_NS = XMLConstants.XMLNS_ATTRIBUTE_NS_URI;

	private static final String XSI_NS = XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI;

	/** The prefix that the xsi:type of a type part uses for the type's namespace. */
	private static final String TYPE_PREFIX = "parttypens";

	private Schema mSchema;

	public WsdlMessageValidator(GxProcessingContext<I, U, N, A, S, T, X> processingContext, DataBindingType dataBindingType) {
	}

	/**
	 * Takes the inline schemas of the WSDL (the first content of the port type's resource) of each
	 * port type.
	 */
	public void init(List<PortType> portTypes) throws Exception {
		List<Element> schemaElements = new ArrayList<Element>();
		List<String> systemIds = new ArrayList<String>();
		List<Definition> definitions = new ArrayList<Definition>();
		for (PortType portType : portTypes) {
			Definition definition = (Definition) portType.eResource().getContents().get(0);
			Types types = definition.getTypes();
			if (definitions.contains(definition) || types == null) {
				continue;
			}
			definitions.add(definition);
			for (XSDSchema schema : types.getSchemas()) {
				schemaElements.add(schema.getElement());
				// distinct per schema; the fragment leaves the WSDL as base of relative locations
				systemIds.add(schema.getSchemaLocation() + "#schema" + systemIds.size());
			}
		}
		mSchema = Schemas.compile(schemaElements, systemIds);
	}

	/**
	 * Validates a mediation message: a document whose root element holds one element per part, in
	 * the order of partsInfo. An element part holds the part's element, which must have the
	 * declared name and conform to its declaration; a type part's element must conform to the
	 * declared type.
	 */
	public void validateMessageData(N message, WSDLMessagePartInfo[] partsInfo) throws SchemaValidationException {
		Node messageNode = DomNodes.toDom(message);
		Element root = messageNode instanceof Document ? ((Document) messageNode).getDocumentElement() : (Element) messageNode;
		List<Element> parts = childElements(root);
		if (parts.size() != partsInfo.length) {
			throw new SchemaValidationException("The message " + new QName(root.getNamespaceURI(), root.getLocalName())
					+ " has " + parts.size() + " parts, its WSDL message declares " + partsInfo.length);
		}
		for (int i = 0; i < partsInfo.length; i++) {
			WSDLMessagePartInfo partInfo = partsInfo[i];
			String prefix = "Part " + partInfo.partName + ": ";
			if (partInfo.isType) {
				Schemas.validate(mSchema, typedCopy(parts.get(i), partInfo.elementOrTypeName), prefix);
			} else {
				List<Element> content = childElements(parts.get(i));
				QName found = content.isEmpty() ? null
						: new QName(content.get(0).getNamespaceURI(), content.get(0).getLocalName());
				if (!partInfo.elementOrTypeName.equals(found)) {
					throw new SchemaValidationException(prefix + "Unexpected element, found: " + found
							+ ", expected: " + partInfo.elementOrTypeName);
				}
				Schemas.validate(mSchema, content.get(0), prefix);
			}
		}
	}

	/**
	 * A copy of the part element, alone in a document with the namespaces it inherits, that names
	 * its type with xsi:type, so that the element is validated by the type.
	 */
	private static Element typedCopy(Element part, QName type) {
		Document document = part.getOwnerDocument().getImplementation().createDocument(null, null, null);
		Element copy = (Element) document.importNode(part, true);
		document.appendChild(copy);
		for (Node ancestor = part.getParentNode(); ancestor instanceof Element; ancestor = ancestor.getParentNode()) {
			NamedNodeMap attributes = ancestor.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				Attr attribute = (Attr) attributes.item(i);
				if (XMLNS_NS.equals(attribute.getNamespaceURI()) && !copy.hasAttributeNS(XMLNS_NS, attribute.getLocalName())) {
					copy.setAttributeNS(XMLNS_NS, attribute.getName(), attribute.getValue());
				}
			}
		}
		String typeName = type.getLocalPart();
		if (type.getNamespaceURI().length() > 0) {
			copy.setAttributeNS(XMLNS_NS, "xmlns:" + TYPE_PREFIX, type.getNamespaceURI());
			typeName = TYPE_PREFIX + ":" + typeName;
		}
		copy.setAttributeNS(XMLNS_NS, "xmlns:xsi", XSI_NS);
		copy.setAttributeNS(XSI_NS, "xsi:type", typeName);
		return copy;
	}

	private static List<Element> childElements(Element element) {
		List<Element> children = new ArrayList<Element>();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				children.add((Element) child);
			}
		}
		return children;
	}
}
