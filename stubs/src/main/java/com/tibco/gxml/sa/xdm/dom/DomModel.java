// Stand-in for the DOM binding of the generic XML API: reads and builds org.w3c.dom nodes.
package com.tibco.gxml.sa.xdm.dom;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.gxml.sa.GxException;
import org.gxml.sa.mutable.GxModelMutable;
import org.gxml.xdm.NamespaceBinding;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The model of the DOM binding. Axes return snapshots, so a caller may move the nodes it walks.
 * Namespace nodes are xmlns attribute nodes not attached to any element: local name the prefix
 * (empty for the default namespace), string value the URI.
 */
public class DomModel<A, T> implements GxModelMutable<Node, A, String, T> {

	private static final String XMLNS = XMLConstants.XMLNS_ATTRIBUTE_NS_URI;

	private static DOMImplementation sDomImplementation;

	/** A new, empty, namespace-aware DOM document. */
	public static synchronized Document newDocument() {
		if (sDomImplementation == null) {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				sDomImplementation = factory.newDocumentBuilder().getDOMImplementation();
			} catch (ParserConfigurationException e) {
				throw new GxException(e.getMessage(), e);
			}
		}
		return sDomImplementation.createDocument(null, null, null);
	}

	@Override
	public Iterable<Node> getChildAxis(Node node) {
		List<Node> children = new ArrayList<Node>();
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			children.add(child);
		}
		return children;
	}

	@Override
	public Iterable<Node> getChildElements(Node node) {
		List<Node> children = new ArrayList<Node>();
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				children.add(child);
			}
		}
		return children;
	}

	@Override
	public Iterable<Node> getAttributeAxis(Node node, boolean inherit) {
		List<Node> attributes = new ArrayList<Node>();
		if (node.getNodeType() != Node.ELEMENT_NODE) {
			return attributes;
		}
		NamedNodeMap map = node.getAttributes();
		for (int i = 0; i < map.getLength(); i++) {
			if (!isNamespaceDeclaration(map.item(i))) {
				attributes.add(map.item(i));
			}
		}
		if (inherit) {
			// xml:* attributes apply to descendants; the nearest one wins. Copies are returned, so
			// moving them leaves the ancestor unchanged.
			for (Node ancestor = node.getParentNode(); ancestor != null && ancestor.getNodeType() == Node.ELEMENT_NODE; ancestor = ancestor.getParentNode()) {
				NamedNodeMap inherited = ancestor.getAttributes();
				for (int i = 0; i < inherited.getLength(); i++) {
					Node attribute = inherited.item(i);
					if (XMLConstants.XML_NS_URI.equals(attribute.getNamespaceURI())
							&& !hasAttribute(attributes, attribute.getLocalName())) {
						attributes.add(attribute.cloneNode(true));
					}
				}
			}
		}
		return attributes;
	}

	private static boolean hasAttribute(List<Node> attributes, String xmlLocalName) {
		for (Node attribute : attributes) {
			if (XMLConstants.XML_NS_URI.equals(attribute.getNamespaceURI()) && xmlLocalName.equals(attribute.getLocalName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Iterable<Node> getNamespaceAxis(Node node, boolean inherit) {
		List<Node> namespaces = new ArrayList<Node>();
		Document doc = ownerDocument(node);
		for (Map.Entry<String, String> binding : bindings(node, inherit).entrySet()) {
			String prefix = binding.getKey();
			Attr namespace = doc.createAttributeNS(XMLNS, prefix.isEmpty() ? "xmlns" : "xmlns:" + prefix);
			namespace.setValue(binding.getValue());
			namespaces.add(namespace);
		}
		return namespaces;
	}

	@Override
	public Iterable<NamespaceBinding<String>> getNamespaceBindings(Node node) {
		List<NamespaceBinding<String>> result = new ArrayList<NamespaceBinding<String>>();
		for (final Map.Entry<String, String> binding : bindings(node, true).entrySet()) {
			result.add(new NamespaceBinding<String>() {
				@Override
				public String getPrefix() {
					return binding.getKey();
				}

				@Override
				public String getNamespaceURI() {
					return binding.getValue();
				}
			});
		}
		return result;
	}

	/**
	 * Prefix to URI of the element (and, with inherit, its ancestors): from xmlns attributes and from
	 * the names of the elements and attributes themselves, the nearest binding winning.
	 */
	private static Map<String, String> bindings(Node node, boolean inherit) {
		Map<String, String> bindings = new LinkedHashMap<String, String>();
		for (Node e = node; e != null && e.getNodeType() == Node.ELEMENT_NODE; e = inherit ? e.getParentNode() : null) {
			Map<String, String> own = new LinkedHashMap<String, String>();
			NamedNodeMap attributes = e.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				Node attribute = attributes.item(i);
				if (isNamespaceDeclaration(attribute)) {
					own.put(declaredPrefix(attribute), attribute.getNodeValue());
				} else if (attribute.getNamespaceURI() != null && attribute.getPrefix() != null) {
					own.putIfAbsent(attribute.getPrefix(), attribute.getNamespaceURI());
				}
			}
			String prefix = e.getPrefix() == null ? "" : e.getPrefix();
			own.putIfAbsent(prefix, e.getNamespaceURI() == null ? "" : e.getNamespaceURI());
			for (Map.Entry<String, String> binding : own.entrySet()) {
				bindings.putIfAbsent(binding.getKey(), binding.getValue());
			}
		}
		// An empty URI only undeclares the default namespace; it binds nothing.
		bindings.values().removeIf(String::isEmpty);
		bindings.remove("xml");
		return bindings;
	}

	/** The prefix that an xmlns attribute declares; empty for the default namespace. */
	private static String declaredPrefix(Node attribute) {
		String name = attribute.getNodeName();
		return "xmlns".equals(name) ? "" : name.substring("xmlns:".length());
	}

	private static boolean isNamespaceDeclaration(Node attribute) {
		return XMLNS.equals(attribute.getNamespaceURI())
				|| attribute.getNodeName().equals("xmlns") || attribute.getNodeName().startsWith("xmlns:");
	}

	@Override
	public Node getFirstChild(Node node) {
		return node.getFirstChild();
	}

	@Override
	public Node getFirstChildElement(Node node) {
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				return child;
			}
		}
		return null;
	}

	@Override
	public String getLocalName(Node node) {
		return getLocalNameAsString(node);
	}

	@Override
	public String getLocalNameAsString(Node node) {
		switch (node.getNodeType()) {
		case Node.ATTRIBUTE_NODE:
			if (isNamespaceDeclaration(node)) {
				return declaredPrefix(node);
			}
			// fall through
		case Node.ELEMENT_NODE:
			return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
		case Node.PROCESSING_INSTRUCTION_NODE:
			return node.getNodeName();
		default:
			return "";
		}
	}

	@Override
	public String getNamespaceURIAsString(Node node) {
		return node.getNamespaceURI() == null ? "" : node.getNamespaceURI();
	}

	@Override
	public String getStringValue(Node node) {
		if (node.getNodeType() == Node.DOCUMENT_NODE) {
			Element root = ((Document) node).getDocumentElement();
			return root == null ? "" : root.getTextContent();
		}
		String value = node.getTextContent();
		return value == null ? "" : value;
	}

	@Override
	public Node createElement(Node owner, String namespaceURI, String localName, String prefix) {
		String qualifiedName = prefix == null || prefix.isEmpty() ? localName : prefix + ":" + localName;
		return ownerDocument(owner).createElementNS(emptyToNull(namespaceURI), qualifiedName);
	}

	@Override
	public Node createText(Node owner, String value) {
		return ownerDocument(owner).createTextNode(value);
	}

	@Override
	public void appendChild(Node parent, Node child) {
		parent.appendChild(child);
	}

	@Override
	public void setAttribute(Node element, Node attribute) {
		((Element) element).setAttributeNodeNS((Attr) attribute);
	}

	@Override
	public void setAttribute(Node element, String namespaceURI, String localName, String prefix, String value) {
		String qualifiedName = prefix == null || prefix.isEmpty() ? localName : prefix + ":" + localName;
		((Element) element).setAttributeNS(emptyToNull(namespaceURI), qualifiedName, value);
	}

	@Override
	public void setNamespace(Node element, String prefix, String namespaceURI) {
		String qualifiedName = prefix == null || prefix.isEmpty() ? "xmlns" : "xmlns:" + prefix;
		((Element) element).setAttributeNS(XMLNS, qualifiedName, namespaceURI);
	}

	@Override
	public Node importNode(Node owner, Node node, boolean deep) {
		return ownerDocument(owner).importNode(node, deep);
	}

	@Override
	public Node adoptNode(Node owner, Node node) {
		return ownerDocument(owner).adoptNode(node);
	}

	private static Document ownerDocument(Node node) {
		return node.getNodeType() == Node.DOCUMENT_NODE ? (Document) node : node.getOwnerDocument();
	}

	private static String emptyToNull(String namespaceURI) {
		return namespaceURI == null || namespaceURI.isEmpty() ? null : namespaceURI;
	}
}
