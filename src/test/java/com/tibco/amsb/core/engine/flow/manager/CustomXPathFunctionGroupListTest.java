package com.tibco.amsb.core.engine.flow.manager;

import static org.junit.Assert.assertEquals;

import com.tibco.amsb.core.engine.MediationComponentImplementation;
import com.tibco.amsb.core.mediationmodel.GenerateReply;
import com.tibco.amsb.core.querymodel.QuerymodelFactory;
import com.tibco.amx.ext.cxf.runtime.CustomXPathFunctionRegistry;
import com.tibco.mediation.task.rt.context.DataBindingType;
import com.tibco.xml.cxf.common.annotations.XPathFunctionGroup;

import example.ExampleHost;

import org.junit.Test;

/**
 * A function group that the host registers is callable from a task's stylesheet, in both bindings.
 */
public class CustomXPathFunctionGroupListTest {

	@XPathFunctionGroup(namespace = "urn:example:functions")
	public static class Functions {
		public String shout(String text) {
			return text.toUpperCase() + "!";
		}
	}

	@Test
	public void stylesheetCallsARegisteredFunction() throws Exception {
		CustomXPathFunctionRegistry.getRegistry().addCustomXPathFunctionGroup(new Functions());
		ExampleHost host = new ExampleHost();
		GenerateReply reply = host.model.createGenerateReply();
		reply.setName("Reply");
		reply.setInputDataBinding(QuerymodelFactory.eINSTANCE.createQuery());
		reply.getInputDataBinding().setValue("<xsl:stylesheet version='2.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'"
				+ " xmlns:f='urn:example:functions' exclude-result-prefixes='f'><xsl:param name='MessageData'/><xsl:template match='/'>"
				+ "<m:greetResponse xmlns:m='urn:example:hello'><body><greetResponse xmlns='urn:example:hello'><greeting>"
				+ "<xsl:value-of select=\"f:shout(string($MessageData))\"/></greeting></greetResponse></body></m:greetResponse>"
				+ "</xsl:template></xsl:stylesheet>");
		host.addOperation("greet", reply);
		MediationComponentImplementation<?, ?, ?, ?, ?, ?, ?, ?> component = host.start(false,
				DataBindingType.DATABINDING_DOM, DataBindingType.DATABINDING_XINODE);
		for (DataBindingType binding : new DataBindingType[] { DataBindingType.DATABINDING_DOM, DataBindingType.DATABINDING_XINODE }) {
			assertEquals("reply: <greetResponse xmlns=\"urn:example:hello\"><greeting>WORLD!</greeting></greetResponse>",
					host.invoke(component, binding, "greet", "<greet xmlns='urn:example:hello'><name>World</name></greet>"));
		}
	}
}
