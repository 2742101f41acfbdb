/*
 * Drives a mediation component through the example host. It starts the component with both data
 * bindings and checks the metadata built for the reference and the service. It then sends the same
 * request in each binding and checks the fault after stop. A second test checks the start failures
 * for incomplete configurations. The host records every request that reaches the target, so
 * counting them shows whether a request went all the way through.
 */
package com.tibco.amsb.core.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tibco.amf.platform.runtime.extension.databinding.DataBindingMetadata;
import com.tibco.amf.platform.runtime.extension.implementation.ComponentServiceMetadata;
import com.tibco.amsb.core.engine.databinding.MediationGenericBusinessInterfaceElementForReference;
import com.tibco.amsb.core.engine.databinding.MediationGenericBusinessInterfaceElementForService;
import com.tibco.amsb.core.engine.databinding.MediationGenericBusinessInterfaceXiNodeForReference;
import com.tibco.amsb.core.engine.databinding.MediationGenericBusinessInterfaceXiNodeForService;
import com.tibco.amx.gxml.databinding.message.format.providers.JavaMessageFormatProvider;
import com.tibco.mediation.task.rt.context.DataBindingType;

import example.ExampleHost;

import org.junit.Test;

/**
 * The start as the host drives it: metadata, lifecycle, request-response in both bindings, and
 * the configurations that it refuses.
 */
public class MediationComponentImplementationTest {

	/**
	 * REPLY is the host's invoke result: the text "reply: " followed by the serialized answer, so
	 * both bindings must produce exactly the same serialization to pass.
	 */
	static final String REQUEST = "<greet xmlns='urn:example:hello'><name>World</name></greet>";
	static final String REPLY = "reply: <greetResponse xmlns=\"urn:example:hello\"><greeting>Hello, World</greeting></greetResponse>";

	@Test
	public void startsAnswersTheHostAndStops() throws Exception {
		ExampleHost host = new ExampleHost();
		host.addOperation("greet", host.consume("greet"));
		MediationComponentImplementation<?, ?, ?, ?, ?, ?, ?, ?> component = host.start(false,
				DataBindingType.DATABINDING_DOM, DataBindingType.DATABINDING_XINODE);

		// The metadata arrays follow the order of the binding types given to start, DOM at index 0
		// and XiNode at index 1; the DOM reference has no message format provider, while the
		// XiNode one uses the Java provider.
		DataBindingMetadata[] references = component.createReferenceMetadata(ExampleHost.REFERENCE);
		assertEquals(MediationGenericBusinessInterfaceElementForReference.class, references[0].getBusinessInterface());
		assertNull(references[0].getMessageFormatProvider());
		assertEquals(MediationGenericBusinessInterfaceXiNodeForReference.class, references[1].getBusinessInterface());
		assertTrue(references[1].getMessageFormatProvider() instanceof JavaMessageFormatProvider);
		ComponentServiceMetadata[] services = component.createServiceMetadata(ExampleHost.SERVICE);
		assertEquals(MediationGenericBusinessInterfaceElementForService.class, services[0].getBusinessInterface());
		assertEquals(MediationGenericBusinessInterfaceXiNodeForService.class, services[1].getBusinessInterface());

		assertEquals(REPLY, host.invoke(component, DataBindingType.DATABINDING_DOM, "greet", REQUEST));
		assertEquals(REPLY, host.invoke(component, DataBindingType.DATABINDING_XINODE, "greet", REQUEST));
		// One target request for each invoke above, so neither binding answered without calling
		// the target.
		assertEquals(2, host.targetRequests.size());

		component.stop();
		// a request to a stopped component fails, and its caller learns of it
		assertEquals("undeclared fault: " + EngineMessageBundle.ME_ENGINE_RUNTIME_REQUEST_PROCESS_ERROR.format(
				"java.lang.Exception", ExampleHost.SERVICE, "greet", host.context.getURI()),
				host.invoke(component, DataBindingType.DATABINDING_DOM, "greet", REQUEST));
		component.destroy();
	}

	@Test
	public void refusesConfigurationsWithoutBindingOperationOrTarget() throws Exception {
		ExampleHost host = new ExampleHost();
		// The same host is reused, so the checks depend on their order: with no binding type the
		// start fails first; with a binding but no operation the flow can't be created; after an
		// operation with a null consume is added, it is refused as an invalid target model whose
		// name is formatted as the string "null".
		assertStartFails(host, EngineMessageBundle.ME_ENGINE_BINDING_TYPE_NOT_SPECIFIED.format(host.context.getURI()));
		assertStartFails(host, EngineMessageBundle.FM_FLOW_CREATE_ERROR1.format(), DataBindingType.DATABINDING_DOM);
		host.addOperation("greet", null);
		assertStartFails(host, EngineMessageBundle.FM_MAIN_INPUT_FLOW_INVALID_TARGET_MODEL.format(host.context.getURI(),
				ExampleHost.SERVICE, "greet", "null"), DataBindingType.DATABINDING_DOM);
	}

	/**
	 * Start must throw MediationEngineException with exactly this message; a start that succeeds
	 * fails the test, and any other exception propagates out of the test.
	 */
	private static void assertStartFails(ExampleHost host, String message, DataBindingType... dataBindingTypes) throws Exception {
		try {
			host.start(false, dataBindingTypes);
			fail("started");
		} catch (MediationEngineException expected) {
			assertEquals(message, expected.getMessage());
		}
	}
}
