/*
 * Checks that a Fork routes each greet request by the alternative name its stylesheet computes. A
 * non-empty name goes to the flow that calls the target service, and an empty one goes to the flow
 * that builds a reply in place. The test wires two alternative flows onto the Fork and registers
 * it as the greet operation. It then starts the component and sends both requests once in each
 * binding of Stylesheets.BINDINGS.
 */
package com.tibco.mediation.task.rt.internal.impl;

import static example.Stylesheets.task;
import static org.junit.Assert.assertEquals;

import com.tibco.amsb.core.engine.MediationComponentImplementation;
import com.tibco.amsb.core.mediationmodel.Fork;
import com.tibco.amsb.core.mediationmodel.GenerateReply;
import com.tibco.amsb.core.mediationmodel.Target;
import com.tibco.amsb.core.mediationmodel.TargetFlow;
import com.tibco.mediation.task.rt.context.DataBindingType;

import example.ExampleHost;
import example.Stylesheets;

import org.junit.Test;

public class ForkMediationTaskRTTest {

	/** A greet with a name goes to the target service; one with an empty name is answered locally. */
	@Test
	public void eachRequestReachesItsAlternativesTarget() throws Exception {
		ExampleHost host = new ExampleHost();
		// The stylesheet outputs 'Local' when the name element is empty and 'Target' otherwise, so
		// these strings must equal the flow names given to the alternatives below.
		Fork fork = task(host.model.createFork(), "Route", "<alternative><xsl:value-of select=\"if ($MessageData//*[local-name()='name'] = '') then 'Local' else 'Target'\"/></alternative>");
		GenerateReply reply = task(host.model.createGenerateReply(), "LocalReply", "<m:greetResponse xmlns:m='urn:example:hello'><body>"
				+ "<greetResponse xmlns='urn:example:hello'><greeting>Hello, stranger</greeting></greetResponse></body></m:greetResponse>");
		fork.getAlternatives().add(alternative(host, "Target", host.consume("greet")));
		fork.getAlternatives().add(alternative(host, "Local", reply));
		host.addOperation("greet", fork);
		MediationComponentImplementation<?, ?, ?, ?, ?, ?, ?, ?> component = host.start(false,
				DataBindingType.DATABINDING_DOM, DataBindingType.DATABINDING_XINODE);
		// Both bindings that BINDINGS lists were passed to start, so each invoke runs on a binding
		// the component was started with.
		for (DataBindingType binding : Stylesheets.BINDINGS) {
			assertEquals("reply: <greetResponse xmlns=\"urn:example:hello\"><greeting>Hello, World</greeting></greetResponse>",
					host.invoke(component, binding, "greet", "<greet xmlns='urn:example:hello'><name>World</name></greet>"));
			assertEquals("reply: <greetResponse xmlns=\"urn:example:hello\"><greeting>Hello, stranger</greeting></greetResponse>",
					host.invoke(component, binding, "greet", "<greet xmlns='urn:example:hello'><name/></greet>"));
		}
		// Two bindings with one named request each give 2 target requests, because the empty-name
		// requests are answered by the local reply and never reach the target.
		assertEquals(2, host.targetRequests.size());
		component.stop();
		component.destroy();
	}

	private static TargetFlow alternative(ExampleHost host, String flowName, Target target) {
		TargetFlow flow = host.model.createTargetFlow();
		flow.setFlowName(flowName);
		flow.setSequence(host.model.createSequence());
		flow.setTarget(target);
		return flow;
	}
}
