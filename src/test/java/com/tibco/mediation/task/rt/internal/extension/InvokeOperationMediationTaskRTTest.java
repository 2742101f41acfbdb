package com.tibco.mediation.task.rt.internal.extension;

import static example.Stylesheets.task;
import static org.junit.Assert.assertEquals;

import com.tibco.amsb.core.engine.MediationComponentImplementation;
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

public class InvokeOperationMediationTaskRTTest {

	/**
	 * The input path calls greet on a second reference with the task's input; the reply answers
	 * the caller from that call's reply. A fault of that call goes to the fault handling.
	 */
	@Test
	public void theInvokedOperationsReplyContinuesThePath() throws Exception {
		ExampleHost host = new ExampleHost();
		InvokeOperationMediationTask lookup = InvokeopmediationtaskmodelFactory.eINSTANCE.createInvokeOperationMediationTask();
		lookup.setTargetInterface(host.addReference("LookupReference"));
		lookup.setOperationName("greet");
		task(lookup, "Lookup", "<m:greetRequest xmlns:m='urn:example:hello'><body><greet xmlns='urn:example:hello'><name>"
				+ "<xsl:value-of select=\"upper-case($MessageData//*[local-name()='name'])\"/></name></greet></body></m:greetRequest>");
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
}
