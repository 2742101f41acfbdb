/*
 * Supplies XiNode-typed processing contexts to the mediation flow data-binding base class. Each
 * createProcessingContext call is delegated to the single XiGxApplicationImpl that the instance
 * builds when it is constructed.
 */
package com.tibco.amsb.core.engine.databinding;

import com.tibco.mediation.task.rt.internal.context.InternalMediationFlowDataBindingContext;
import com.tibco.xml.data.primitive.XmlAtomicValue;
import com.tibco.xml.data.primitive.XmlItem;
import com.tibco.xml.data.primitive.XmlSequence;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmSequenceType;

import org.gxml.sa.GxProcessingContext;

public class InternalMediationFlowDataBindingContextXiNode extends InternalMediationFlowDataBindingContext<XmlItem, XiNode, XiNode, XmlAtomicValue, String, SmSequenceType, XmlSequence>
{
    /**
     * Set once in the constructor; createProcessingContext relies on it being non-null.
     */
    private XiGxApplicationImpl xmlApplication;
    
    public InternalMediationFlowDataBindingContextXiNode() {
    	super();
    	xmlApplication = new XiGxApplicationImpl();
    }
    
	@Override
	public GxProcessingContext<XmlItem, XiNode, XiNode, XmlAtomicValue, String,SmSequenceType, XmlSequence> createProcessingContext()
	{
		return xmlApplication.newProcessingContext();
	}

}
