// Stand-in for the generic XML API: presents an atom bridge to the schema meta bridge.
package com.tibco.gxml.sa.common.helpers;

import com.tibco.gxml.sa.common.atom.AtomBridge;

public class SmAtomBridgeOnGxAtomBridgeAdapter {

	private final AtomBridge<?> mAtomBridge;

	public SmAtomBridgeOnGxAtomBridgeAdapter(AtomBridge<?> atomBridge) {
		mAtomBridge = atomBridge;
	}
}
