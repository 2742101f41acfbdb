// Stand-in for the generic XML API: maps strings to the symbols a binding uses for names.
package org.gxml.sa;

public interface GxNameBridge<S> {

	/** The symbol for the string. */
	S symbolize(String value);

	/** The symbol for the empty string (no namespace). */
	S empty();
}
