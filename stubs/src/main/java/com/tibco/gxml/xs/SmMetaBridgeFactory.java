// Stand-in for the generic XML API: makes schema meta bridges over an atom bridge.
package com.tibco.gxml.xs;

import com.tibco.gxml.sa.common.helpers.SmAtomBridgeOnGxAtomBridgeAdapter;

import org.gxml.xs.SmMetaBridge;

public class SmMetaBridgeFactory {

	private final SmAtomBridgeOnGxAtomBridgeAdapter mAtomBridge;

	public SmMetaBridgeFactory(SmAtomBridgeOnGxAtomBridgeAdapter atomBridge) {
		mAtomBridge = atomBridge;
	}

	/** A new, empty meta bridge: no schema components are loaded into it here. */
	public <A, S> SmMetaBridge<A, S> newMetaBridge() {
		return new SmMetaBridge<A, S>() {
		};
	}
}
