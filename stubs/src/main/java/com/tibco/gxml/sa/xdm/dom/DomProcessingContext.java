// Stand-in for the DOM binding of the generic XML API: the processing context over org.w3c.dom nodes.
package com.tibco.gxml.sa.xdm.dom;

import com.tibco.gxml.sa.api.common.datatype.StringNameBridge;

import org.gxml.sa.GxApplication;
import org.gxml.sa.GxFragmentBuilder;
import org.gxml.sa.GxMetaBridge;
import org.gxml.sa.GxNameBridge;
import org.gxml.sa.mutable.GxModelMutable;
import org.gxml.sa.mutable.GxProcessingContextMutable;
import org.gxml.xs.SmMetaBridge;
import org.w3c.dom.Node;

/**
 * Nodes are org.w3c.dom.Node, names are Strings. Nodes carry no schema types here, so the meta
 * bridges given to the constructor are not consulted.
 */
public class DomProcessingContext<A, T> implements GxProcessingContextMutable<Object, Object, Node, A, String, T, Object> {

	private final DomModel<A, T> mModel = new DomModel<A, T>();

	private final GxNameBridge<String> mNameBridge = new StringNameBridge();

	public DomProcessingContext(GxApplication<Object, Object, Node, A, String, T, Object> application,
			GxMetaBridge<A, String, T> metaBridge, SmMetaBridge<A, String> cache) {
	}

	@Override
	public GxModelMutable<Node, A, String, T> getModel() {
		return mModel;
	}

	@Override
	public GxNameBridge<String> getNameBridge() {
		return mNameBridge;
	}

	@Override
	public GxFragmentBuilder<Node, A, String, T> newFragmentBuilder() {
		return new DomFragmentBuilder<A, T>();
	}

	@Override
	public Node newDocument() {
		return DomModel.newDocument();
	}
}
