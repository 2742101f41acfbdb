package com.tibco.mediation.task.rt.internal.extension;

import static example.Stylesheets.task;
import static org.junit.Assert.assertEquals;

import com.tibco.amf.platform.runtime.extension.context.CallbackContextImpl;
import com.tibco.amsb.core.engine.MediationComponentImplementation;
import com.tibco.amsb.core.engine.databinding.MediationGenericReplyCallbackInterfaceElement;
import com.tibco.amsb.core.mediationmodel.Catch;
import com.tibco.amsb.core.mediationmodel.GenerateReply;
import com.tibco.amsb.core.mediationmodel.OperationImplementation;
import com.tibco.amsb.task.invokeopmediationtaskmodel.InvokeOperationMediationTask;
import com.tibco.amsb.task.invokeopmediationtaskmodel.InvokeopmediationtaskmodelFactory;
import com.tibco.mediation.task.rt.context.DataBindingType;

import example.ExampleHost;
import example.Stylesheets;

import javax.xml.namespace.QName;

import org.junit.Test;
import org.w3c.dom.Element;

public class InvokeOperationMediationTaskRTTest {

	/**
	 * The input path calls greet on a second reference with the task's input; the reply answers
	 * the caller from that call's reply. A fault of that call goes to the fault handling.
	 */
	@Test
	public void theInvokedOperationsReplyContinuesThePath() throws Exception {
		ExampleHost host = new ExampleHost();
		InvokeOperationMediationTask lookup = lookup(host);
		GenerateReply reply = task(host.model.createGenerateReply(), "Reply", "<m:greetResponse xmlns:m='urn:example:hello'><body><greetResponse xmlns='urn:example:hello'><greeting>"
				+ "Looked up: <xsl:value-of select=\"$Lookup//*[local-name()='greeting']\"/></greeting></greetResponse></body></m:greetResponse>", "Lookup");
		OperationImplementation operation = host.addOperation("greet", reply);
		operation.getTargetFlow().getSequence().getTasks().add(lookup);
		// the mediation fault flow catches the invoked operation's declared fault
		operation.setFaultFlow(host.model.createFaultFlow());
		Catch catchGreetFault = host.model.createCatch();
		catchGreetFault.setFaultType(host.model.createFaultType());
		catchGreetFault.getFaultType().setFaultTypeName(new QName(ExampleHost.NS, "greetFault"));
		catchGreetFault.setSequence(host.model.createSequence());
		operation.getFaultFlow().getCatch().add(catchGreetFault);
		MediationComponentImplementation<?, ?, ?, ?, ?, ?, ?, ?> component = host.start(false,
				DataBindingType.DATABINDING_DOM, DataBindingType.DATABINDING_XINODE);
		for (DataBindingType binding : Stylesheets.BINDINGS) {
			assertEquals("reply: <greetResponse xmlns=\"urn:example:hello\"><greeting>Looked up: Hello, WORLD</greeting></greetResponse>",
					host.invoke(component, binding, "greet", "<greet xmlns='urn:example:hello'><name>World</name></greet>"));
			assertEquals("fault {urn:example:hello}greetFault: <greetFault xmlns=\"urn:example:hello\"><reason>The name is empty</reason></greetFault>",
					host.invoke(component, binding, "greet", "<greet xmlns='urn:example:hello'><name/></greet>"));
		}
		// the invoked operation got the task's input
		assertEquals("WORLD", host.targetRequests.get(0).getTextContent());
		component.stop();
		component.destroy();
	}

	/**
	 * In the catch-all of the mediation fault flow, a reply of the invoked operation that cannot
	 * be converted answers the caller with an undeclared fault, as every failure there does.
	 */
	@Test
	public void anInvalidReplyInAFaultPathIsAnUndeclaredFault() throws Exception {
		ExampleHost host = new ExampleHost();
		OperationImplementation operation = host.addOperation("greet", task(host.model.createGenerateReply(), "Reply",
				"<xsl:message terminate='yes'>No reply</xsl:message>"));
		operation.setFaultFlow(host.model.createFaultFlow());
		operation.getFaultFlow().setCatchAll(host.model.createCatchAll());
		operation.getFaultFlow().getCatchAll().setSequence(host.model.createSequence());
		operation.getFaultFlow().getCatchAll().getSequence().getTasks().add(lookup(host));
		// a target that answers with a message of no parts
		MediationComponentImplementation<?, ?, ?, ?, ?, ?, ?, ?> component = Stylesheets.start(host, false,
				(o, requestContext, parts) -> new Thread(() -> ((MediationGenericReplyCallbackInterfaceElement) requestContext.getCallback())
						.invoke(new CallbackContextImpl(requestContext, o), new Element[0])).start());
		assertEquals("undeclared fault: com.tibco.amsb.core.engine.MediationEngineException: Invalid target response in operation"
				+ " HelloService.greet of component urn:example:component/Hello: The message content has no parts", host.invoke(component, DataBindingType.DATABINDING_DOM, "greet", "<greet xmlns='urn:example:hello'><name>World</name></greet>"));
		component.stop();
		component.destroy();
	}

	/** @return a task that calls greet on LookupReference with the name in capitals */
	static InvokeOperationMediationTask lookup(ExampleHost host) {
		InvokeOperationMediationTask lookup = InvokeopmediationtaskmodelFactory.eINSTANCE.createInvokeOperationMediationTask();
		lookup.setTargetInterface(host.addReference("LookupReference"));
		lookup.setOperationName("greet");
		return task(lookup, "Lookup", "<m:greetRequest xmlns:m='urn:example:hello'><body><greet xmlns='urn:example:hello'><name>"
				+ "<xsl:value-of select=\"upper-case($MessageData//*[local-name()='name'])\"/></name></greet></body></m:greetRequest>");
	}
}
