// Stand-in for the generic XML API: read access to the nodes of one binding.
package org.gxml.sa;

import org.gxml.xdm.NamespaceBinding;

public interface GxModel<N, A, S, T> {

	/** Every child node: elements, text, comments and processing instructions, in order. */
	Iterable<N> getChildAxis(N node);

	/** The child elements, in order. */
	Iterable<N> getChildElements(N node);

	/**
	 * The attributes of an element (namespace declarations are not attributes); with inherit, also
	 * the xml:* attributes in scope from its ancestors.
	 */
	Iterable<N> getAttributeAxis(N node, boolean inherit);

	/**
	 * Namespace nodes: with inherit, every binding in scope on the element; otherwise only those it
	 * declares itself. A namespace node's local name is its prefix, its string value its URI.
	 */
	Iterable<N> getNamespaceAxis(N node, boolean inherit);

	/** The namespace bindings in scope on the element. */
	Iterable<NamespaceBinding<S>> getNamespaceBindings(N node);

	/** The first child node, or null. */
	N getFirstChild(N node);

	/** The first child element, or null. */
	N getFirstChildElement(N node);

	/** The local name; empty for nodes without a name. */
	S getLocalName(N node);

	/** The local name as a string; empty for nodes without a name. */
	String getLocalNameAsString(N node);

	/** The namespace URI as a string; empty when the node has none. */
	String getNamespaceURIAsString(N node);

	/** The string value: the text of all descendant text nodes, or an attribute's value. */
	String getStringValue(N node);
}
