/*
 * Supplies DOM-typed processing contexts to the mediation flow data-binding base class. Each
 * instance owns one DOMGxApplicationImpl, and every createProcessingContext call asks it for a new
 * context.
 */
package com.tibco.amsb.core.engine.databinding;

import com.tibco.mediation.task.rt.internal.context.InternalMediationFlowDataBindingContext;

import org.gxml.sa.GxProcessingContext;
import org.gxml.xs.SmSequenceType;
import org.w3c.dom.Node;

public class InternalMediationFlowDataBindingContextElement extends InternalMediationFlowDataBindingContext<Object, Object, Node, Object, String, SmSequenceType<Object, String>, Object>
{
    /**
     * Created in the constructor and reused for every context request.
     */
    private DOMGxApplicationImpl xmlApplication;
    
    public InternalMediationFlowDataBindingContextElement() {
    	super();
    	xmlApplication = new DOMGxApplicationImpl();
     }
    
	@Override
	public GxProcessingContext<Object, Object, Node, Object, String, SmSequenceType<Object, String>, Object> createProcessingContext()
	{
		return xmlApplication.newProcessingContext();
	}
}
