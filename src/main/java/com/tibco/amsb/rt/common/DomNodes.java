package com.tibco.amsb.rt.common;

import com.tibco.xml.datamodel.XiNode;

import org.w3c.dom.Node;

/**
 * The DOM node behind a node of either data binding: a DOM node is itself, an XiNode is a view of
 * a DOM node.
 */
public class DomNodes {

	public static Node toDom(Object node) {
		if (node instanceof XiNode) {
			return ((XiNode) node).getNode();
		}
		return (Node) node;
	}
}
