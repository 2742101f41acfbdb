// Stand-in for the host's data model converter between DOM elements and XiNodes.
package com.tibco.amx.gxml.databinding.converters;

import com.tibco.xml.datamodel.XiNode;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public interface IDataModelConverter {

	/** The XiNode form of a DOM element. */
	XiNode convert(Element element);

	/** The DOM form of an XiNode. */
	Node convert(XiNode node);
}
