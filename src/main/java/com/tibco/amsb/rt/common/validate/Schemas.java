package com.tibco.amsb.rt.common.validate;

import com.tibco.amsb.rt.common.serialize.SerializerFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;
import org.xml.sax.SAXException;

/**
 * Compiles schema documents into one Schema and validates DOM nodes with it. The schema factory
 * gets one source per target namespace (a schema that includes them all when a namespace has
 * several documents), and an import without a location finds the documents of its namespace
 * whatever their order.
 */
class Schemas {

	private static final String XSD_NS = XMLConstants.W3C_XML_SCHEMA_NS_URI;

	/**
	 * @param schemaElements
	 *            xsd:schema elements, each the root of its own document
	 * @param systemIds
	 *            for each element a distinct system id, the base of its relative locations
	 */
	static Schema compile(List<Element> schemaElements, List<String> systemIds)
			throws SAXException, TransformerException, ParserConfigurationException {
		final Map<String, String> textBySystemId = new HashMap<String, String>();
		Map<String, List<String>> systemIdsByNamespace = new LinkedHashMap<String, List<String>>();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < schemaElements.size(); i++) {
			Element schemaElement = schemaElements.get(i);
			String text = toText(schemaElement);
			// the same schema inlined in several WSDLs is taken once
			if (texts.contains(text)) {
				continue;
			}
			texts.add(text);
			textBySystemId.put(systemIds.get(i), text);
			String namespace = schemaElement.getAttribute("targetNamespace");
			if (!systemIdsByNamespace.containsKey(namespace)) {
				systemIdsByNamespace.put(namespace, new ArrayList<String>());
			}
			systemIdsByNamespace.get(namespace).add(systemIds.get(i));
		}

		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		builderFactory.setNamespaceAware(true);
		final DOMImplementationLS domLS = (DOMImplementationLS) builderFactory.newDocumentBuilder().getDOMImplementation();
		final Map<String, String> systemIdByNamespace = new HashMap<String, String>();
		List<Source> sources = new ArrayList<Source>();
		for (Map.Entry<String, List<String>> entry : systemIdsByNamespace.entrySet()) {
			String namespace = entry.getKey();
			String systemId = entry.getValue().get(0);
			if (entry.getValue().size() > 1) {
				Document document = builderFactory.newDocumentBuilder().newDocument();
				Element all = document.createElementNS(XSD_NS, "xs:schema");
				if (namespace.length() > 0) {
					all.setAttribute("targetNamespace", namespace);
				}
				for (String included : entry.getValue()) {
					Element include = document.createElementNS(XSD_NS, "xs:include");
					include.setAttribute("schemaLocation", included);
					all.appendChild(include);
				}
				document.appendChild(all);
				systemId = "schemas-of-namespace-" + sources.size();
				textBySystemId.put(systemId, toText(all));
			}
			systemIdByNamespace.put(namespace, systemId);
			sources.add(new StreamSource(new StringReader(textBySystemId.get(systemId)), systemId));
		}

		SchemaFactory factory = SchemaFactory.newInstance(XSD_NS);
		factory.setResourceResolver(new LSResourceResolver() {
			public LSInput resolveResource(String type, String namespaceURI, String publicId, String systemId,
					String baseURI) {
				String id = systemId != null ? systemId
						: systemIdByNamespace.get(namespaceURI == null ? "" : namespaceURI);
				String text = id == null ? null : textBySystemId.get(id);
				if (text == null) {
					return null;
				}
				LSInput input = domLS.createLSInput();
				input.setSystemId(id);
				input.setStringData(text);
				return input;
			}
		});
		return factory.newSchema(sources.toArray(new Source[sources.size()]));
	}

	/**
	 * Validates a document or an element; a failure gives the reason, after the prefix.
	 */
	static void validate(Schema schema, Node node, String prefix) throws SchemaValidationException {
		try {
			schema.newValidator().validate(new DOMSource(node));
		} catch (SAXException e) {
			throw new SchemaValidationException(prefix + e.getMessage());
		} catch (IOException e) {
			throw new SchemaValidationException(prefix + e.getMessage());
		}
	}

	private static String toText(Node node) {
		return SerializerFactory.create(null).serializeNode(node);
	}
}
