/*
 * Builds mediation models by hand on an example host and checks what the caller receives through
 * both data bindings. Small factories assemble fault types, a SendFault for greetFault, Catch and
 * CatchAll blocks with their task sequences, and fault flows. reply and fault write stylesheet
 * bodies around an XPath expression. assertAnswer starts the component with DOM and XINODE,
 * invokes once per binding, and stops and destroys it in a finally block. The tests cover a
 * one-way target, target faults caught by a Catch or a CatchAll, task faults caught or left
 * undeclared, ThrowFault, End, a reply built only from exchange parameters, and a target reply the
 * engine cannot process.
 */
package com.tibco.amsb.core.engine.processor;

import static example.Stylesheets.shape;
import static example.Stylesheets.task;
import static org.junit.Assert.assertEquals;

import com.tibco.amsb.core.componentType.ComponentTypeFactory;
import com.tibco.amsb.core.componentType.Property;
import com.tibco.amsb.core.engine.EngineMessageBundle;
import com.tibco.amsb.core.engine.MediationComponentImplementation;
import com.tibco.amsb.core.engine.databinding.MediationGenericReplyCallbackInterfaceElement;
import com.tibco.amsb.core.mediationextmodel.MediationTask;
import com.tibco.amsb.core.mediationmodel.Catch;
import com.tibco.amsb.core.mediationmodel.CatchAll;
import com.tibco.amsb.core.mediationmodel.ConsumeInterface;
import com.tibco.amsb.core.mediationmodel.FaultFlow;
import com.tibco.amsb.core.mediationmodel.FaultType;
import com.tibco.amsb.core.mediationmodel.MediationmodelFactory;
import com.tibco.amsb.core.mediationmodel.OperationImplementation;
import com.tibco.amsb.core.mediationmodel.SendFault;
import com.tibco.amsb.core.mediationmodel.Target;
import com.tibco.amsb.core.mediationmodel.ThrowFault;
import com.tibco.mediation.task.rt.context.DataBindingType;

import example.ExampleHost;
import example.Stylesheets;

import javax.xml.namespace.QName;

import org.junit.Test;

/**
 * One-way operations, target and mediation faults, and the ThrowFault, GenerateReply and End
 * targets, run through the component implementation and the example host in both data bindings;
 * a target reply that cannot be processed.
 */
public class FaultsAndTargetsTest {

	/**
	 * The single factory that every helper below uses for model objects.
	 */
	static final MediationmodelFactory MODEL = MediationmodelFactory.eINSTANCE;
	/**
	 * The target's declared fault; for NO_NAME the target raises it with the reason The name is
	 * empty, as the expected answers show.
	 */
	static final QName GREET_FAULT = new QName(ExampleHost.NS, "greetFault");
	/**
	 * The fault name under which a failing task, here a terminating stylesheet, is caught in the
	 * operation's fault flow; local-name of the caught message data gives MediationTaskFault.
	 */
	static final QName MEDIATION_TASK_FAULT = new QName("http://schemas.tibco.com/amsb/rt/exceptions", "MediationTaskFault");
	static final String WORLD = "<greet xmlns='urn:example:hello'><name>World</name></greet>";
	/**
	 * An empty name: the target answers it with greetFault, and REPLY_OR_FAIL terminates on it.
	 */
	static final String NO_NAME = "<greet xmlns='urn:example:hello'><name></name></greet>";

	/** A reply message (greetResponse in the part body) whose greeting is the XPath expression. */
	static String reply(String greeting) {
		// The expression goes inside a double-quoted select attribute, so it must not contain
		// double quotes. The h prefix is not declared here; the expected answers show it bound to
		// urn:example:hello.
		return "<h:greetResponse><h:body><h:greetResponse><h:greeting><xsl:value-of select=\"" + greeting
				+ "\"/></h:greeting></h:greetResponse></h:body></h:greetResponse>";
	}

	/** A greetFault message whose reason is the XPath expression. */
	static String fault(String reason) {
		// Same shape and quoting rule as reply, but with greetFault and reason.
		return "<h:greetFault><h:body><h:greetFault><h:reason><xsl:value-of select=\"" + reason
				+ "\"/></h:reason></h:greetFault></h:body></h:greetFault>";
	}

	/** A reply that fails (the stylesheet terminates) for an empty name. */
	static final String REPLY_OR_FAIL = "<xsl:if test=\"$MessageData//h:name = ''\"><xsl:message terminate='yes'>"
			+ "The name is empty</xsl:message></xsl:if>" + reply("concat('Hi, ', $MessageData//h:name)");

	/**
	 * Wraps a fault message name as the FaultType that Catch, SendFault and ThrowFault take.
	 */
	static FaultType faultType(QName faultMessage) {
		FaultType faultType = MODEL.createFaultType();
		faultType.setFaultTypeName(faultMessage);
		return faultType;
	}

	static SendFault sendGreetFault() {
		// No stylesheet is given, so the fault sent is the current message.
		// targetFaultOfAnotherTypeSentByCatchAll shows the target's own fault passing through
		// unchanged.
		SendFault sendFault = task(MODEL.createSendFault(), "SendFault", null);
		sendFault.setFaultType(faultType(GREET_FAULT));
		return sendFault;
	}

	/**
	 * The target can be a GenerateReply that answers from the catch, or null when a SendFault in
	 * the tasks ends the path; tasks are added in the order given.
	 */
	static Catch catchOf(QName faultMessage, Target target, MediationTask... tasks) {
		Catch c = MODEL.createCatch();
		c.setFaultType(faultType(faultMessage));
		c.setSequence(MODEL.createSequence());
		for (MediationTask t : tasks) {
			c.getSequence().getTasks().add(t);
		}
		c.setTarget(target);
		return c;
	}

	static CatchAll catchAll(MediationTask... tasks) {
		CatchAll c = MODEL.createCatchAll();
		c.setSequence(MODEL.createSequence());
		for (MediationTask t : tasks) {
			c.getSequence().getTasks().add(t);
		}
		return c;
	}

	/**
	 * catchAll may be null; catches are added in the order given.
	 */
	static FaultFlow faultFlow(CatchAll catchAll, Catch... catches) {
		FaultFlow faultFlow = MODEL.createFaultFlow();
		for (Catch c : catches) {
			faultFlow.getCatch().add(c);
		}
		faultFlow.setCatchAll(catchAll);
		return faultFlow;
	}

	/** Starts the component with both bindings and checks what each binding's caller receives. */
	static void assertAnswer(String expected, ExampleHost host, String operation, String request) throws Exception {
		// Both bindings are enabled so that one start serves both invokes below.
		MediationComponentImplementation<?, ?, ?, ?, ?, ?, ?, ?> component = host.start(false,
				DataBindingType.DATABINDING_DOM, DataBindingType.DATABINDING_XINODE);
		try {
			assertEquals(expected, host.invoke(component, DataBindingType.DATABINDING_DOM, operation, request));
			assertEquals(expected, host.invoke(component, DataBindingType.DATABINDING_XINODE, operation, request));
		} finally {
			// Reached even after a failed assertion, so no started component outlives the test.
			component.stop();
			component.destroy();
		}
	}

	@Test
	public void oneWayOperationCallsOneWayTarget() throws Exception {
		ExampleHost host = new ExampleHost();
		// consume builds the path that calls the target's one-way notify.
		host.addOperation("notify", host.consume("notify"));
		assertAnswer("completed", host, "notify", WORLD);
		// Two target requests for the two invokes; the second still carries the greet unchanged.
		assertEquals(2, host.targetRequests.size());
		assertEquals("<greet xmlns=\"urn:example:hello\"><name>World</name></greet>",
				ExampleHost.serialize(host.targetRequests.get(1)));
	}

	@Test
	public void targetFaultCaughtAndAnsweredByGenerateReply() throws Exception {
		ExampleHost host = new ExampleHost();
		ConsumeInterface consume = host.consume("greet");
		// The GenerateReply is the Catch's target, so the caught greetFault becomes an ordinary
		// reply. Here $MessageData is the fault message, whose reason the reply quotes.
		consume.setFaultFlow(faultFlow(null, catchOf(GREET_FAULT,
				task(MODEL.createGenerateReply(), "Reply", reply("concat('Sorry: ', $MessageData//h:reason)")))));
		host.addOperation("greet", consume);
		assertAnswer("reply: <h:greetResponse xmlns:h=\"urn:example:hello\"><h:greeting>Sorry: The name is empty</h:greeting></h:greetResponse>",
				host, "greet", NO_NAME);
	}

	@Test
	public void targetFaultOfAnotherTypeSentByCatchAll() throws Exception {
		ExampleHost host = new ExampleHost();
		ConsumeInterface consume = host.consume("greet");
		// The only Catch matches otherFault, which the target never raises. The greetFault
		// therefore falls to the catch-all, whose SendFault passes it on unchanged.
		consume.setFaultFlow(faultFlow(catchAll(sendGreetFault()), catchOf(new QName(ExampleHost.NS, "otherFault"),
				task(MODEL.createGenerateReply(), "Reply", reply("'caught by the wrong catch'")))));
		host.addOperation("greet", consume);
		assertAnswer("fault {urn:example:hello}greetFault: <greetFault xmlns=\"urn:example:hello\"><reason>The name is empty</reason></greetFault>",
				host, "greet", NO_NAME);
	}

	@Test
	public void taskFaultHandledByMediationFaultCatch() throws Exception {
		ExampleHost host = new ExampleHost();
		OperationImplementation operation = host.addOperation("greet",
				task(MODEL.createGenerateReply(), "Reply", REPLY_OR_FAIL));
		// REPLY_OR_FAIL terminates for NO_NAME, and the resulting task fault matches
		// MEDIATION_TASK_FAULT. shape then writes a greetFault whose reason comes from the caught
		// message's element name, and SendFault answers with it.
		operation.setFaultFlow(faultFlow(null, catchOf(MEDIATION_TASK_FAULT, null,
				shape(fault("concat('Caught: ', local-name($MessageData/*))")), sendGreetFault())));
		assertAnswer("fault {urn:example:hello}greetFault: <h:greetFault xmlns:h=\"urn:example:hello\"><h:reason>Caught: MediationTaskFault</h:reason></h:greetFault>",
				host, "greet", NO_NAME);
	}

	@Test
	public void taskFaultHandledByMediationFaultCatchAll() throws Exception {
		ExampleHost host = new ExampleHost();
		OperationImplementation operation = host.addOperation("greet",
				task(MODEL.createGenerateReply(), "Reply", REPLY_OR_FAIL));
		// The Catch matches greetFault, not the task fault, so only the catch-all handles it; the
		// expected reason shows which branch ran.
		operation.setFaultFlow(faultFlow(catchAll(shape(fault("'Caught by the catch-all'")), sendGreetFault()),
				catchOf(GREET_FAULT, null, shape(fault("'caught by the wrong catch'")), sendGreetFault())));
		assertAnswer("fault {urn:example:hello}greetFault: <h:greetFault xmlns:h=\"urn:example:hello\"><h:reason>Caught by the catch-all</h:reason></h:greetFault>",
				host, "greet", NO_NAME);
	}

	@Test
	public void taskFaultWithoutFaultFlowIsUndeclared() throws Exception {
		ExampleHost host = new ExampleHost();
		// With no fault flow at all, the caller gets an undeclared fault whose text names the
		// flow, the component and the operation.
		host.addOperation("greet", task(MODEL.createGenerateReply(), "Reply", REPLY_OR_FAIL));
		assertAnswer("undeclared fault: Flow HelloFlow of component urn:example:component/Hello has no MediationFaultPath,"
				+ " not even a catch-all, for this fault of operation HelloService.greet.", host, "greet", NO_NAME);
	}

	@Test
	public void throwFaultAnswersDeclaredFaultShapedByATaskBeforeIt() throws Exception {
		ExampleHost host = new ExampleHost();
		// addOperation makes the ThrowFault the end of the path. The shape task added to the
		// sequence below runs before it and writes the reason from the request's name.
		ThrowFault throwFault = task(MODEL.createThrowFault(), "ThrowFault", null);
		throwFault.setFaultType(faultType(GREET_FAULT));
		OperationImplementation operation = host.addOperation("greet", throwFault);
		operation.getTargetFlow().getSequence().getTasks().add(shape(fault("concat('No greeting for ', $MessageData//h:name)")));
		// The thrown greetFault is caught by its type and sent on unchanged by SendFault.
		operation.setFaultFlow(faultFlow(null, catchOf(GREET_FAULT, null, sendGreetFault())));
		assertAnswer("fault {urn:example:hello}greetFault: <h:greetFault xmlns:h=\"urn:example:hello\"><h:reason>No greeting for World</h:reason></h:greetFault>",
				host, "greet", WORLD);
	}

	@Test
	public void endEndsTheOneWayPath() throws Exception {
		ExampleHost host = new ExampleHost();
		// End as the notify path's target completes the one-way call without contacting the
		// target, as the zero count confirms.
		host.addOperation("notify", task(MODEL.createEnd(), "End", null));
		assertAnswer("completed", host, "notify", WORLD);
		assertEquals(0, host.targetRequests.size());
	}

	@Test
	public void generateReplyAnswersFromExchangeParametersWithoutCallingTheTarget() throws Exception {
		ExampleHost host = new ExampleHost();
		Property salutation = ComponentTypeFactory.eINSTANCE.createProperty();
		salutation.setName("salutation");
		host.flow.getProperties().add(salutation);
		// The property is declared on the flow and given its value on the context, the same
		// pairing MediationFlowPropertiesTest uses.
		host.context.setProperty("salutation", "Howdy");
		OperationImplementation operation = host.addOperation("greet", task(MODEL.createGenerateReply(), "Reply",
				reply("concat($MediationFlowProperties//salutation, ', ', $MessageData//h:name, ' (',"
						+ " $MediationFlowContext//mediationInterface, '.', $MediationFlowContext//mediationOperation, ')')")));
		// Turns on $MediationFlowContext, which supplies mediationInterface HelloService and
		// mediationOperation greet to the expected greeting.
		operation.setEnableMediationFlowContext(true);
		assertAnswer("reply: <h:greetResponse xmlns:h=\"urn:example:hello\"><h:greeting>Howdy, World (HelloService.greet)</h:greeting></h:greetResponse>",
				host, "greet", WORLD);
		assertEquals(0, host.targetRequests.size());
	}

	@Test
	public void aTargetReplyThatCannotBeProcessedIsAnsweredAsUndeclaredFault() throws Exception {
		ExampleHost host = new ExampleHost();
		host.addOperation("greet", host.consume("greet"));
		// a target that answers without a callback context
		MediationComponentImplementation<?, ?, ?, ?, ?, ?, ?, ?> component = Stylesheets.start(host, false,
				(operation, requestContext, parts) -> new Thread(() -> ((MediationGenericReplyCallbackInterfaceElement) requestContext.getCallback())
						.invoke(null, parts)).start());
		// The callback runs on a new thread with a null callback context. The engine reports a
		// NullPointerException while processing the reply and answers the caller with this
		// undeclared fault.
		assertEquals("undeclared fault: " + EngineMessageBundle.ME_ENGINE_RUNTIME_REPLY_PROCESS_ERROR.format(
				"java.lang.NullPointerException", ExampleHost.SERVICE, "greet", host.context.getURI()),
				host.invoke(component, DataBindingType.DATABINDING_DOM, "greet", WORLD));
		component.stop();
		component.destroy();
	}
}
