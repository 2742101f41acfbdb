// Stand-in for the DOM binding of the generic XML API: builds DOM nodes from a stream of events.
package com.tibco.gxml.sa.xdm.dom;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.gxml.sa.GxFragmentBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds documents, or elements outside any document, as top-level nodes. The schema type given
 * to startElement is not kept: the DOM nodes carry no type.
 */
public class DomFragmentBuilder<A, T> implements GxFragmentBuilder<Node, A, String, T> {

	private final List<Node> mNodes = new ArrayList<Node>();

	private final Deque<Node> mOpen = new ArrayDeque<Node>();

	@Override
	public void startDocument(String documentURI) {
		Document doc = DomModel.newDocument();
		doc.setDocumentURI(documentURI);
		mOpen.push(doc);
	}

	@Override
	public void endDocument() {
		end();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String prefix, T type) {
		Node parent = mOpen.peek();
		Document doc = parent == null ? DomModel.newDocument() : ownerDocument(parent);
		String qualifiedName = prefix == null || prefix.isEmpty() ? localName : prefix + ":" + localName;
		Element element = doc.createElementNS(namespaceURI == null || namespaceURI.isEmpty() ? null : namespaceURI, qualifiedName);
		if (parent != null) {
			parent.appendChild(element);
		}
		mOpen.push(element);
	}

	@Override
	public void endElement() {
		end();
	}

	@Override
	public void text(String value) {
		Node parent = mOpen.peek();
		parent.appendChild(ownerDocument(parent).createTextNode(value));
	}

	@Override
	public List<Node> getNodes() {
		return mNodes;
	}

	/** Closes the open node; a node with no open parent is a top-level node. */
	private void end() {
		Node node = mOpen.pop();
		if (mOpen.isEmpty()) {
			mNodes.add(node);
		}
	}

	private static Document ownerDocument(Node node) {
		return node.getNodeType() == Node.DOCUMENT_NODE ? (Document) node : node.getOwnerDocument();
	}
}
