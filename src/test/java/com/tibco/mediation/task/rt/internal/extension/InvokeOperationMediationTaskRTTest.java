package com.tibco.mediation.task.rt.internal.extension;

import static org.junit.Assert.assertEquals;

import com.tibco.amsb.core.engine.MediationComponentImplementation;
import com.tibco.amsb.core.mediationextmodel.MediationTask;
import com.tibco.amsb.core.mediationmodel.Catch;
import com.tibco.amsb.core.mediationmodel.GenerateReply;
import com.tibco.amsb.core.mediationmodel.OperationImplementation;
import com.tibco.amsb.core.querymodel.QuerymodelFactory;
import com.tibco.amsb.task.invokeopmediationtaskmodel.InvokeOperationMediationTask;
import com.tibco.amsb.task.invokeopmediationtaskmodel.InvokeopmediationtaskmodelFactory;
import com.tibco.mediation.task.rt.context.DataBindingType;

import example.ExampleHost;

import javax.xml.namespace.QName;

import org.junit.Test;

public class InvokeOperationMediationTaskRTTest {

	private static final String XSL = "<xsl:stylesheet version='2.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
			+ "<xsl:param name='MessageData'/><xsl:param name='Lookup'/><xsl:template match='/'>%s</xsl:template></xsl:stylesheet>";

	/**
	 * The input path calls greet on a second reference with the task's input; the reply answers
	 * the caller from that call's reply. A fault of that call goes to the fault handling.
	 */
	@Test
	public void theInvokedOperationsReplyContinuesThePath() throws Exception {
		ExampleHost host = new ExampleHost();
		InvokeOperationMediationTask lookup = InvokeopmediationtaskmodelFactory.eINSTANCE.createInvokeOperationMediationTask();
		lookup.setName("Lookup");
		lookup.setTargetInterface(host.addReference("LookupReference"));
		lookup.setOperationName("greet");
		input(lookup, "<m:greetRequest xmlns:m='urn:example:hello'><body><greet xmlns='urn:example:hello'><name>"
				+ "<xsl:value-of select=\"upper-case($MessageData//*[local-name()='name'])\"/></name></greet></body></m:greetRequest>");
		GenerateReply reply = host.model.createGenerateReply();
		reply.setName("Reply");
		input(reply, "<m:greetResponse xmlns:m='urn:example:hello'><body><greetResponse xmlns='urn:example:hello'><greeting>"
				+ "Looked up: <xsl:value-of select=\"$Lookup//*[local-name()='greeting']\"/></greeting></greetResponse></body></m:greetResponse>");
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
		for (DataBindingType binding : new DataBindingType[] { DataBindingType.DATABINDING_DOM, DataBindingType.DATABINDING_XINODE }) {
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

	private static void input(MediationTask task, String template) {
		task.setInputDataBinding(QuerymodelFactory.eINSTANCE.createQuery());
		task.getInputDataBinding().setValue(String.format(XSL, template));
	}
}
