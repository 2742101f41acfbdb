// Stand-in for the XiNode data model library: a node of the XiNode binding, here a view of a DOM node.
package com.tibco.xml.datamodel;

import com.tibco.xml.data.primitive.XmlItem;

import org.w3c.dom.Node;

/**
 * An XiNode wraps one DOM node; two XiNodes are equal when they wrap the same DOM node.
 */
public final class XiNode implements XmlItem {

	private final Node mNode;

	private XiNode(Node node) {
		mNode = node;
	}

	/** The XiNode for a DOM node; null for null. */
	public static XiNode wrap(Node node) {
		return node == null ? null : new XiNode(node);
	}

	/** The DOM node this XiNode stands for. */
	public Node getNode() {
		return mNode;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof XiNode && ((XiNode) other).mNode == mNode;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(mNode);
	}
}
