// Stand-in for the generic XML API: builds nodes from a stream of events.
package org.gxml.sa;

import java.util.List;

public interface GxFragmentBuilder<N, A, S, T> {

	/** Starts a document node. */
	void startDocument(String documentURI);

	void endDocument();

	/** Starts an element; type is its schema type, or null when untyped. */
	void startElement(S namespaceURI, S localName, String prefix, T type);

	void endElement();

	/** Adds a text node to the open element. */
	void text(String value);

	/** The top-level nodes built so far, in order. */
	List<N> getNodes();
}
