/*
 * Checks that a SetDynamicReference task, run in the target flow before the call, sets the address
 * the target call is sent to. For each input mode the test builds a fresh host whose first target
 * endpoint has an address pattern driven by the region variable. It adds the task and sends two
 * greets whose names become the region. The address then read from the newest target request
 * context must match that region.
 */
package com.tibco.mediation.task.rt.internal.impl;

import static org.junit.Assert.assertEquals;

import com.tibco.amsb.core.engine.MediationComponentImplementation;
import com.tibco.amsb.core.mediationmodel.TargetEndpoint;
import com.tibco.amsb.core.querymodel.Query;
import com.tibco.amsb.core.querymodel.QuerymodelFactory;
import com.tibco.amsb.task.sdrmediationtaskmodel.SdrmediationtaskmodelFactory;
import com.tibco.amsb.task.sdrmediationtaskmodel.SetDynamicReferenceMediationTask;
import com.tibco.amsb.task.sdrmediationtaskmodel.util.SDRmodelHelper;
import com.tibco.mediation.task.rt.context.DataBindingType;

import example.ExampleHost;

import org.junit.Test;
import org.w3c.dom.Element;

public class SetDynamicReferenceMediationTaskRTTest {

	/**
	 * Both kinds of stylesheet declare the region parameter so that the endpoint's pattern can
	 * read it; query puts each template into the %s.
	 */
	private static final String XSL = "<xsl:stylesheet version='2.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
			+ "<xsl:param name='MessageData'/><xsl:param name='region'/><xsl:template match='/'>%s</xsl:template></xsl:stylesheet>";

	/**
	 * The %s is the host label: the endpoint's pattern fills it from $region, and the EPR input
	 * mode fills it from the request's name.
	 */
	private static final String EPR = "<EndpointReference><a:URI xmlns:a='http://schemas.tibco.com/amsb/core/addressing'>"
			+ "http://%s.example/hello</a:URI></EndpointReference>";

	private static final String NAME = "<xsl:value-of select=\"$MessageData//*[local-name()='name']\"/>";

	/**
	 * The address computed from the request's name reaches the target call, given by the task's
	 * stylesheet as an endpoint reference or as the variable of the endpoint's address pattern.
	 */
	@Test
	public void theComputedAddressReachesTheTargetCall() throws Exception {
		for (String inputMode : new String[] { SDRmodelHelper.INPUT_MODE_WSA_EPR, SDRmodelHelper.INPUT_MODE_VARIABLES }) {
			ExampleHost host = new ExampleHost();
			TargetEndpoint endpoint = host.flow.getTargetEndpoints().get(0);
			endpoint.getAbstractTarget().setWiredByImpl(true);
			endpoint.setDynamicReferenceConfig(host.model.createDynamicReferenceConfig());
			endpoint.getDynamicReferenceConfig().setEprPattern(query(String.format(EPR, "<xsl:value-of select='$region'/>")));
			SetDynamicReferenceMediationTask task = SdrmediationtaskmodelFactory.eINSTANCE.createSetDynamicReferenceMediationTask();
			task.setName("SetAddress");
			task.setTargetInterface(endpoint.getAbstractTarget());
			task.setInputMode(inputMode);
			task.setInputDataBinding(query(inputMode.equals(SDRmodelHelper.INPUT_MODE_WSA_EPR) ? String.format(EPR, NAME)
					: "<variables><region>" + NAME + "</region></variables>"));
			host.addOperation("greet", host.consume("greet")).getTargetFlow().getSequence().getTasks().add(task);
			MediationComponentImplementation<?, ?, ?, ?, ?, ?, ?, ?> component = host.start(false, DataBindingType.DATABINDING_DOM);
			for (String region : new String[] { "east", "west" }) {
				assertEquals("reply: <greetResponse xmlns=\"urn:example:hello\"><greeting>Hello, " + region + "</greeting></greetResponse>",
						host.invoke(component, DataBindingType.DATABINDING_DOM, "greet",
								"<greet xmlns='urn:example:hello'><name>" + region + "</name></greet>"));
				// RequestContextImpl returns the stored reference whatever type is passed, so
				// Element.class only fixes the generic type of the result.
				assertEquals("http://" + region + ".example/hello", host.targetRequestContexts.get(host.targetRequestContexts.size() - 1)
						.<Element>getEndpointReference(Element.class).getAddress().getURI().toString());
			}
			component.stop();
			component.destroy();
		}
	}

	private static Query query(String template) {
		Query query = QuerymodelFactory.eINSTANCE.createQuery();
		query.setValue(String.format(XSL, template));
		return query;
	}
}
