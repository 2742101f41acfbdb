// Stand-in for the generic XML API: an application that makes processing contexts of one data binding.
package org.gxml.sa;

import org.gxml.xdm.Resolver;

/**
 * An XML application over one node binding: I item, U untyped, N node, A atom, S symbol, T type, X sequence.
 */
public interface GxApplication<I, U, N extends I, A extends I, S, T, X> {

	/** The resolver this application uses to find documents by location. */
	Resolver getResolver();
}
