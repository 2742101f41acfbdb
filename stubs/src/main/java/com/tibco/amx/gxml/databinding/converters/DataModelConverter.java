// Stand-in for the host's data model converter between DOM elements and XiNodes.
package com.tibco.amx.gxml.databinding.converters;

import com.tibco.xml.datamodel.XiNode;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An XiNode here wraps a DOM node, so converting wraps or unwraps the same node; nothing is
 * copied, as with the DOM binding.
 */
public class DataModelConverter implements IDataModelConverter {

	@Override
	public XiNode convert(Element element) {
		return XiNode.wrap(element);
	}

	@Override
	public Node convert(XiNode node) {
		return node.getNode();
	}
}
