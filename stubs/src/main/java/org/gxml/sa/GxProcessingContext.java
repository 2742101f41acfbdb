// Stand-in for the generic XML API: a processing context bundles the model, names and builders of one binding.
package org.gxml.sa;

public interface GxProcessingContext<I, U, N extends I, A extends I, S, T, X> {

	/** The model that reads nodes of this binding. */
	GxModel<N, A, S, T> getModel();

	/** Turns strings into the binding's symbols. */
	GxNameBridge<S> getNameBridge();

	/** A new builder that makes a fragment (a document and its content) from events. */
	GxFragmentBuilder<N, A, S, T> newFragmentBuilder();
}
