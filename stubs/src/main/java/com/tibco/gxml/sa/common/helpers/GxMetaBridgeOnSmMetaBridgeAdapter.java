// Stand-in for the generic XML API: presents a schema meta bridge as a Gx meta bridge.
package com.tibco.gxml.sa.common.helpers;

import com.tibco.gxml.sa.common.atom.AtomBridge;

import org.gxml.sa.GxMetaBridge;
import org.gxml.xs.SmMetaBridge;
import org.gxml.xs.SmSequenceType;

public class GxMetaBridgeOnSmMetaBridgeAdapter<A, S> implements GxMetaBridge<A, S, SmSequenceType<A, S>> {

	private final SmMetaBridge<A, S> mMetaBridge;

	private final AtomBridge<S> mAtomBridge;

	public GxMetaBridgeOnSmMetaBridgeAdapter(SmMetaBridge<A, S> metaBridge, AtomBridge<S> atomBridge) {
		mMetaBridge = metaBridge;
		mAtomBridge = atomBridge;
	}
}
