/*
 * Provides the gxml mutable application for the XiNode data model; the only thing it adds is a
 * factory for mutable processing contexts.
 */
package com.tibco.amsb.core.engine.databinding;

import com.tibco.gxml.sa.xdm.xi.mutable.XiProcessingContextMutable;
import com.tibco.xml.data.primitive.XmlAtomicValue;
import com.tibco.xml.data.primitive.XmlItem;
import com.tibco.xml.data.primitive.XmlSequence;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmSequenceType;

import org.gxml.sa.mutable.GxApplicationMutable;
import org.gxml.sa.mutable.GxProcessingContextMutable;

public class XiGxApplicationImpl extends AbstractGxApplicationImpl<XmlItem, XiNode, XiNode, XmlAtomicValue, String, SmSequenceType, XmlSequence> implements 
		GxApplicationMutable<XmlItem, XiNode, XiNode, XmlAtomicValue, String, SmSequenceType, XmlSequence> {

	@Override
	public GxProcessingContextMutable<XmlItem, XiNode, XiNode, XmlAtomicValue, String, SmSequenceType, XmlSequence> newProcessingContext() {
		// Each call returns a new XiProcessingContextMutable bound to this application. The raw
		// cast gives it the parameterized mutable context type.
		return (GxProcessingContextMutable) new XiProcessingContextMutable(this);
	}

}
