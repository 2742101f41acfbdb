package com.tibco.amsb.rt.common.serialize;

import com.tibco.amsb.rt.common.DomNodes;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.gxml.sa.GxException;

/**
 * Writes nodes of a processing context's binding as XML text.
 */
public class Serializer<I, U, N extends I, A extends I, S, T, X> {

	Serializer() {
	}

	/**
	 * The node (a document, an element or any other node) as XML text, without an XML
	 * declaration.
	 */
	public String serializeNode(N node) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(DomNodes.toDom(node)), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
			throw new GxException(e.getMessage(), e);
		}
	}
}
