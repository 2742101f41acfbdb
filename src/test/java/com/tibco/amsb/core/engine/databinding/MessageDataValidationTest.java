/*
 * Runs the example component with validation on. A request whose name is too long, and a target
 * reply carrying the wrong element, both come back as the undeclared fault Invalid Message Data,
 * while the log states the validator's reason. The standard error stream is redirected into a
 * buffer for each test so the log can be read. A last test calls the listener context's two
 * exception builders directly to check how a reason made of a path and a text is shortened.
 */
package com.tibco.amsb.core.engine.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tibco.amf.platform.runtime.extension.context.CallbackContextImpl;
import com.tibco.amf.platform.runtime.extension.support.GenericBusinessInterface;
import com.tibco.amsb.core.engine.MediationComponentImplementation;
import com.tibco.mediation.task.rt.context.DataBindingType;

import example.ExampleHost;
import example.Stylesheets;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * With validation on, a request or a target reply that breaks its schema is answered with the
 * undeclared fault "Invalid Message Data"; the engine's log names the reason. A reason made of a
 * path and a text reaches the caller as the path of the failed step and the text.
 */
public class MessageDataValidationTest {

	static final String INVALID = "undeclared fault: Invalid Message Data";

	/**
	 * Saved when the test instance is created, before any redirect, so restoreLog can put back the
	 * real stream; without the After step, later tests would keep writing into this buffer.
	 */
	final PrintStream mStandardError = System.err;
	/** What the engine logs (the example's logger writes to the standard error stream). */
	final ByteArrayOutputStream mLog = new ByteArrayOutputStream();

	@Before
	public void captureLog() {
		// JUnit creates a new instance for each test, so each test reads a fresh, empty buffer.
		System.setErr(new PrintStream(mLog, true));
	}

	@After
	public void restoreLog() {
		System.setErr(mStandardError);
	}

	/**
	 * The name is 30 characters long, more than the schema allows; the log shows it as a
	 * cvc-maxLength-valid failure.
	 */
	static final String LONG_NAME = "<greet xmlns='urn:example:hello'><name>A name much longer than twenty</name></greet>";

	@Test
	public void refusesARequestThatBreaksItsSchema() throws Exception {
		ExampleHost host = new ExampleHost();
		host.addOperation("greet", host.consume("greet"));
		MediationComponentImplementation<?, ?, ?, ?, ?, ?, ?, ?> c = host.start(true,
				DataBindingType.DATABINDING_DOM, DataBindingType.DATABINDING_XINODE);
		for (DataBindingType binding : Stylesheets.BINDINGS) {
			// In each binding the long request is refused and a valid one is still answered, so a
			// refusal leaves the component usable.
			assertEquals(INVALID, host.invoke(c, binding, "greet", LONG_NAME));
			assertEquals("reply: <greetResponse xmlns=\"urn:example:hello\"><greeting>Hello, World</greeting></greetResponse>",
					host.invoke(c, binding, "greet", "<greet xmlns='urn:example:hello'><name>World</name></greet>"));
		}
		// Only the two valid requests reached the target; the invalid ones were stopped before the
		// target call.
		assertEquals(2, host.targetRequests.size());
		assertTrue(mLog.toString(), mLog.toString().contains("Invalid request for operation HelloService.greet of component"
				+ " urn:example:component/Hello: Part body: cvc-maxLength-valid: Value 'A name much longer than twenty'"));
		c.stop();
		c.destroy();
	}

	@Test
	public void refusesATargetReplyThatBreaksItsSchema() throws Exception {
		ExampleHost host = new ExampleHost();
		host.addOperation("greet", host.consume("greet"));
		// a target that answers greet with a greet element
		MediationComponentImplementation<?, ?, ?, ?, ?, ?, ?, ?> c = Stylesheets.start(host, true,
				(operation, requestContext, parts) -> new Thread(() -> ((MediationGenericReplyCallbackInterfaceElement) requestContext.getCallback())
						.invoke(new CallbackContextImpl(requestContext, operation), new Element[] { parts[0] })).start());
		assertEquals(INVALID, host.invoke(c, DataBindingType.DATABINDING_DOM, "greet", "<greet xmlns='urn:example:hello'><name>World</name></greet>"));
		assertTrue(mLog.toString(), mLog.toString().contains("Invalid target response in operation HelloService.greet of component"
				+ " urn:example:component/Hello: Part body: Unexpected element, found: {urn:example:hello}greet"));
		c.stop();
		c.destroy();
	}

	@Test
	public void simplifiesAPathAndTextReasonForTheCaller() {
		// In this case "/RequestProcessTask/assign/copy[1]/from/literal. " followed by the text
		// becomes "/RequestProcessTask/assign: " followed by the text. The path is cut to its
		// first two steps and joined to the text with a colon. Both builders, the runtime
		// exception message and the SOAP reason, give the same result with a null first argument.
		MediationListenerContextElement context = new MediationListenerContextElement(new HashMap<String, GenericBusinessInterface<?>>());
		String found = "Unexpected element, found: {http://www.w3.org/2001/XMLSchema}element, expected: {http://www.w3.org/2001/XMLSchema}note";
		String message = "/RequestProcessTask/assign/copy[1]/from/literal. " + found;
		assertEquals("/RequestProcessTask/assign: " + found,
				context.createServiceRuntimeExceptionFromPlatformMessageDataValidationException(null, message).getMessage());
		assertEquals("/RequestProcessTask/assign: " + found,
				context.createSOAPExceptionFromPlatformMessageDataValidationException(null, message).getReason()[0]);
	}
}
