/*
 * Builds DOM-based GXML processing contexts, with the default resolver coming from the abstract
 * base. Each call to newProcessingContext wires a string name bridge, an atom bridge and a schema
 * meta bridge into a new DomProcessingContext whose application is this object.
 */
package com.tibco.amsb.core.engine.databinding;

import com.tibco.gxml.sa.api.common.datatype.StringNameBridge;
import com.tibco.gxml.sa.common.atom.AtomBridge;
import com.tibco.gxml.sa.common.helpers.GxMetaBridgeOnSmMetaBridgeAdapter;
import com.tibco.gxml.sa.common.helpers.SmAtomBridgeOnGxAtomBridgeAdapter;
import com.tibco.gxml.sa.xdm.dom.DomProcessingContext;
import com.tibco.gxml.xs.SmMetaBridgeFactory;

import org.gxml.sa.GxMetaBridge;
import org.gxml.sa.GxNameBridge;
import org.gxml.sa.mutable.GxApplicationMutable;
import org.gxml.sa.mutable.GxProcessingContextMutable;
import org.gxml.xs.SmMetaBridge;
import org.gxml.xs.SmSequenceType;
import org.w3c.dom.Node;

public class DOMGxApplicationImpl
extends AbstractGxApplicationImpl<Object, Object, Node, Object, String, SmSequenceType<Object, String>, Object>
implements GxApplicationMutable<Object, Object, Node, Object, String, SmSequenceType<Object, String>, Object> 
{
	

    
     @Override
	public GxProcessingContextMutable<Object, Object, Node, Object, String, SmSequenceType<Object, String>, Object> newProcessingContext() {
    	 
    	 GxNameBridge<String> nameBridge = (GxNameBridge) new StringNameBridge();
    	 AtomBridge<String> atomBridge = new AtomBridge(nameBridge);
    	 // The same SmMetaBridge instance is wrapped by the Gx meta bridge adapter and also passed
    	 // to the context as its cache, so both see one schema metadata store.
    	 SmMetaBridge<Object,String> cache = new SmMetaBridgeFactory(new SmAtomBridgeOnGxAtomBridgeAdapter(atomBridge)).newMetaBridge();
    	 GxMetaBridge<Object, String, SmSequenceType<Object, String>> metaBridge = (GxMetaBridge) new GxMetaBridgeOnSmMetaBridgeAdapter(cache, atomBridge);
    	 
    	 DomProcessingContext<Object, SmSequenceType<Object, String>> pcx = new DomProcessingContext<Object, SmSequenceType<Object, String>>(this,metaBridge,cache);
    	 // The atom bridge is built before the context exists, so its link back to the context can
    	 // only be set here, after pcx has been constructed and before it is returned.
    	 atomBridge.setProcessingContext(pcx);
 		return pcx;
    	
	}

}
