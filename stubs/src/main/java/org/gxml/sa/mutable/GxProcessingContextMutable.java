// Stand-in for the generic XML API: a processing context whose model can build and change nodes.
package org.gxml.sa.mutable;

import org.gxml.sa.GxProcessingContext;

public interface GxProcessingContextMutable<I, U, N extends I, A extends I, S, T, X> extends GxProcessingContext<I, U, N, A, S, T, X> {

	@Override
	GxModelMutable<N, A, S, T> getModel();

	/** A new, empty document node. */
	N newDocument();
}
