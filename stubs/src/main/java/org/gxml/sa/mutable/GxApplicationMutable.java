// Stand-in for the generic XML API: an application whose processing contexts can build and change nodes.
package org.gxml.sa.mutable;

import org.gxml.sa.GxApplication;

public interface GxApplicationMutable<I, U, N extends I, A extends I, S, T, X> extends GxApplication<I, U, N, A, S, T, X> {

	/** A new processing context of this application. */
	GxProcessingContextMutable<I, U, N, A, S, T, X> newProcessingContext();
}
