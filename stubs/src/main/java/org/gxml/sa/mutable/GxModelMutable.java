// Stand-in for the generic XML API: a model that also builds and changes nodes.
package org.gxml.sa.mutable;

import org.gxml.sa.GxModel;

public interface GxModelMutable<N, A, S, T> extends GxModel<N, A, S, T> {

	/** A new element owned by the document of owner, not yet in the tree. An empty prefix means none. */
	N createElement(N owner, S namespaceURI, S localName, String prefix);

	/** A new text node owned by the document of owner. */
	N createText(N owner, String value);

	/** Appends child as the last child of parent; child leaves its former parent. */
	void appendChild(N parent, N child);

	/** Sets an attribute node (such as one from getAttributeAxis, imported) on the element. */
	void setAttribute(N element, N attribute);

	/** Sets an attribute by name on the element. An empty prefix means none. */
	void setAttribute(N element, S namespaceURI, S localName, String prefix, String value);

	/** Declares prefix (empty for the default namespace) bound to namespaceURI on the element. */
	void setNamespace(N element, String prefix, S namespaceURI);

	/** A copy of node owned by the document of owner (with its subtree when deep). */
	N importNode(N owner, N node, boolean deep);

	/** Moves node (out of its tree) into the document of owner; returns it, or null if it cannot. */
	N adoptNode(N owner, N node);
}
