// Stand-in for the XiNode binding of the generic XML API: a processing context over XiNodes.
package com.tibco.gxml.sa.xdm.xi.mutable;

import com.tibco.gxml.sa.api.common.datatype.StringNameBridge;
import com.tibco.gxml.sa.xdm.dom.DomFragmentBuilder;
import com.tibco.gxml.sa.xdm.dom.DomModel;
import com.tibco.xml.data.primitive.XmlAtomicValue;
import com.tibco.xml.data.primitive.XmlItem;
import com.tibco.xml.data.primitive.XmlSequence;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmSequenceType;

import java.util.ArrayList;
import java.util.List;

import org.gxml.sa.GxApplication;
import org.gxml.sa.GxFragmentBuilder;
import org.gxml.sa.GxNameBridge;
import org.gxml.sa.mutable.GxModelMutable;
import org.gxml.sa.mutable.GxProcessingContextMutable;
import org.gxml.xdm.NamespaceBinding;
import org.w3c.dom.Node;

/**
 * Every XiNode wraps a DOM node (XiNode.getNode, XiNode.wrap), so this context does its work with
 * the DOM model and wraps what it returns.
 */
public class XiProcessingContextMutable
		implements GxProcessingContextMutable<XmlItem, XiNode, XiNode, XmlAtomicValue, String, SmSequenceType, XmlSequence> {

	private final DomModel<XmlAtomicValue, SmSequenceType> mDom = new DomModel<XmlAtomicValue, SmSequenceType>();

	private final XiModel mModel = new XiModel();

	private final GxNameBridge<String> mNameBridge = new StringNameBridge();

	public XiProcessingContextMutable(GxApplication<XmlItem, XiNode, XiNode, XmlAtomicValue, String, SmSequenceType, XmlSequence> application) {
	}

	@Override
	public GxModelMutable<XiNode, XmlAtomicValue, String, SmSequenceType> getModel() {
		return mModel;
	}

	@Override
	public GxNameBridge<String> getNameBridge() {
		return mNameBridge;
	}

	@Override
	public GxFragmentBuilder<XiNode, XmlAtomicValue, String, SmSequenceType> newFragmentBuilder() {
		return new XiFragmentBuilder();
	}

	@Override
	public XiNode newDocument() {
		return XiNode.wrap(DomModel.newDocument());
	}

	private static Node dom(XiNode node) {
		return node == null ? null : node.getNode();
	}

	private static List<XiNode> wrap(Iterable<Node> nodes) {
		List<XiNode> result = new ArrayList<XiNode>();
		for (Node node : nodes) {
			result.add(XiNode.wrap(node));
		}
		return result;
	}

	private class XiModel implements GxModelMutable<XiNode, XmlAtomicValue, String, SmSequenceType> {

		@Override
		public Iterable<XiNode> getChildAxis(XiNode node) {
			return wrap(mDom.getChildAxis(dom(node)));
		}

		@Override
		public Iterable<XiNode> getChildElements(XiNode node) {
			return wrap(mDom.getChildElements(dom(node)));
		}

		@Override
		public Iterable<XiNode> getAttributeAxis(XiNode node, boolean inherit) {
			return wrap(mDom.getAttributeAxis(dom(node), inherit));
		}

		@Override
		public Iterable<XiNode> getNamespaceAxis(XiNode node, boolean inherit) {
			return wrap(mDom.getNamespaceAxis(dom(node), inherit));
		}

		@Override
		public Iterable<NamespaceBinding<String>> getNamespaceBindings(XiNode node) {
			return mDom.getNamespaceBindings(dom(node));
		}

		@Override
		public XiNode getFirstChild(XiNode node) {
			return XiNode.wrap(mDom.getFirstChild(dom(node)));
		}

		@Override
		public XiNode getFirstChildElement(XiNode node) {
			return XiNode.wrap(mDom.getFirstChildElement(dom(node)));
		}

		@Override
		public String getLocalName(XiNode node) {
			return mDom.getLocalName(dom(node));
		}

		@Override
		public String getLocalNameAsString(XiNode node) {
			return mDom.getLocalNameAsString(dom(node));
		}

		@Override
		public String getNamespaceURIAsString(XiNode node) {
			return mDom.getNamespaceURIAsString(dom(node));
		}

		@Override
		public String getStringValue(XiNode node) {
			return mDom.getStringValue(dom(node));
		}

		@Override
		public XiNode createElement(XiNode owner, String namespaceURI, String localName, String prefix) {
			return XiNode.wrap(mDom.createElement(dom(owner), namespaceURI, localName, prefix));
		}

		@Override
		public XiNode createText(XiNode owner, String value) {
			return XiNode.wrap(mDom.createText(dom(owner), value));
		}

		@Override
		public void appendChild(XiNode parent, XiNode child) {
			mDom.appendChild(dom(parent), dom(child));
		}

		@Override
		public void setAttribute(XiNode element, XiNode attribute) {
			mDom.setAttribute(dom(element), dom(attribute));
		}

		@Override
		public void setAttribute(XiNode element, String namespaceURI, String localName, String prefix, String value) {
			mDom.setAttribute(dom(element), namespaceURI, localName, prefix, value);
		}

		@Override
		public void setNamespace(XiNode element, String prefix, String namespaceURI) {
			mDom.setNamespace(dom(element), prefix, namespaceURI);
		}

		@Override
		public XiNode importNode(XiNode owner, XiNode node, boolean deep) {
			return XiNode.wrap(mDom.importNode(dom(owner), dom(node), deep));
		}

		@Override
		public XiNode adoptNode(XiNode owner, XiNode node) {
			return XiNode.wrap(mDom.adoptNode(dom(owner), dom(node)));
		}
	}

	private static class XiFragmentBuilder implements GxFragmentBuilder<XiNode, XmlAtomicValue, String, SmSequenceType> {

		private final DomFragmentBuilder<XmlAtomicValue, SmSequenceType> mDomBuilder = new DomFragmentBuilder<XmlAtomicValue, SmSequenceType>();

		@Override
		public void startDocument(String documentURI) {
			mDomBuilder.startDocument(documentURI);
		}

		@Override
		public void endDocument() {
			mDomBuilder.endDocument();
		}

		@Override
		public void startElement(String namespaceURI, String localName, String prefix, SmSequenceType type) {
			mDomBuilder.startElement(namespaceURI, localName, prefix, type);
		}

		@Override
		public void endElement() {
			mDomBuilder.endElement();
		}

		@Override
		public void text(String value) {
			mDomBuilder.text(value);
		}

		@Override
		public List<XiNode> getNodes() {
			return wrap(mDomBuilder.getNodes());
		}
	}
}
