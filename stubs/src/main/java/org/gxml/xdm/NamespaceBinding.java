// Stand-in for the generic XML API: a prefix bound to a namespace URI.
package org.gxml.xdm;

public interface NamespaceBinding<S> {

	/** The prefix; empty for the default namespace. */
	String getPrefix();

	S getNamespaceURI();
}
