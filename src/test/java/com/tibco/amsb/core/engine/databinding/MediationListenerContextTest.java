/*
 * Moves a message part under a new name and namespace in both data bindings and compares each
 * result with one expected serialization. The DOM side uses MediationListenerContextElement, and
 * the XiNode side uses MediationListenerContextXiNode on a wrapped copy of the same parsed part.
 */
package com.tibco.amsb.core.engine.databinding;

import static org.junit.Assert.assertEquals;

import com.tibco.amf.platform.runtime.extension.support.GenericBusinessInterface;
import com.tibco.xml.data.primitive.XmlAtomicValue;
import com.tibco.xml.data.primitive.XmlItem;
import com.tibco.xml.data.primitive.XmlSequence;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmSequenceType;

import example.ExampleHost;

import java.util.HashMap;

import org.gxml.sa.mutable.GxProcessingContextMutable;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A message part moved under another name keeps its children, attributes and the namespaces they
 * use, in both data bindings.
 */
public class MediationListenerContextTest {

	static final String PART = "<a:order xmlns:a='urn:a' xmlns:b='urn:b' b:id='7'><a:item>pen</a:item></a:order>";
	/**
	 * The root becomes part in the default namespace urn:m. The attribute keeps prefix b and the
	 * root declares it. a:item loses its declaring ancestor, so it declares urn:a itself.
	 */
	static final String RENAMED = "<part xmlns=\"urn:m\" xmlns:b=\"urn:b\" b:id=\"7\"><a:item xmlns:a=\"urn:a\">pen</a:item></part>";

	@Test
	public void renamesAMessagePartInBothBindings() {
		GxProcessingContextMutable<Object, Object, Node, Object, String, org.gxml.xs.SmSequenceType<Object, String>, Object> dom = new DOMGxApplicationImpl().newProcessingContext();
		MediationListenerContextElement element = new MediationListenerContextElement(new HashMap<String, GenericBusinessInterface<?>>());
		// The rename builds into the new document passed as the fourth argument; the result is
		// cast to Element only to serialize it.
		Node renamed = element.RenameMessagePart(dom.getModel(), ExampleHost.parse(PART), dom.newDocument(), "urn:m", "part");
		assertEquals(RENAMED, ExampleHost.serialize((Element) renamed));

		GxProcessingContextMutable<XmlItem, XiNode, XiNode, XmlAtomicValue, String, SmSequenceType, XmlSequence> xi = new XiGxApplicationImpl().newProcessingContext();
		MediationListenerContextXiNode xiNode = new MediationListenerContextXiNode(new HashMap<String, GenericBusinessInterface<?>>());
		// The XiNode result is unwrapped with getNode, so both bindings go through the same
		// serializer and must match the same text.
		XiNode renamedXi = xiNode.RenameMessagePart(xi.getModel(), XiNode.wrap(ExampleHost.parse(PART)), xi.newDocument(), "urn:m", "part");
		assertEquals(RENAMED, ExampleHost.serialize((Element) renamedXi.getNode()));
	}
}
