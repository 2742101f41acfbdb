// Stand-in for the generic XML API's atom bridge: atomic values named through a name bridge.
package com.tibco.gxml.sa.common.atom;

import com.tibco.gxml.sa.xdm.dom.DomProcessingContext;

import org.gxml.sa.GxNameBridge;

/**
 * Links a name bridge with the processing context whose atoms it serves. Nothing asks it for
 * atoms here: the DOM nodes carry no typed values.
 */
public class AtomBridge<S> {

	private final GxNameBridge<S> mNameBridge;

	private DomProcessingContext<?, ?> mProcessingContext;

	public AtomBridge(GxNameBridge<S> nameBridge) {
		mNameBridge = nameBridge;
	}

	public void setProcessingContext(DomProcessingContext<?, ?> processingContext) {
		mProcessingContext = processingContext;
	}
}
