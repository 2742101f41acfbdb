/*
 * Registers a function group in the global XPath function registry, then builds an example host
 * whose greet operation answers through a GenerateReply stylesheet that calls the group's shout
 * function on the message data. It starts the component with the DOM and XINODE bindings and
 * checks the same reply once for each binding in Stylesheets.BINDINGS. Registration happens first,
 * before the host is built and started.
 */
package com.tibco.amsb.core.engine.flow.manager;

import static example.Stylesheets.task;
import static org.junit.Assert.assertEquals;

import com.tibco.amsb.core.engine.MediationComponentImplementation;
import com.tibco.amsb.core.mediationmodel.GenerateReply;
import com.tibco.amx.ext.cxf.runtime.CustomXPathFunctionRegistry;
import com.tibco.mediation.task.rt.context.DataBindingType;
import com.tibco.xml.cxf.common.annotations.XPathFunctionGroup;

import example.ExampleHost;
import example.Stylesheets;

import org.junit.Test;

/**
 * A function group that the host registers is callable from a task's stylesheet, in both bindings.
 */
public class CustomXPathFunctionGroupListTest {

	/**
	 * This namespace must equal the one the stylesheet binds to its f prefix, since that is how
	 * f:shout is matched to this class.
	 */
	@XPathFunctionGroup(namespace = "urn:example:functions")
	public static class Functions {
		public String shout(String text) {
			// Example: string($MessageData) of the request is World, which becomes WORLD!, the
			// greeting the test expects.
			return text.toUpperCase() + "!";
		}
	}

	@Test
	public void stylesheetCallsARegisteredFunction() throws Exception {
		// Done before the component starts, so the group is registered when the stylesheet first
		// runs.
		CustomXPathFunctionRegistry.getRegistry().addCustomXPathFunctionGroup(new Functions());
		ExampleHost host = new ExampleHost();
		GenerateReply reply = task(host.model.createGenerateReply(), "Reply", "<m:greetResponse xmlns:m='urn:example:hello'><body><greetResponse xmlns='urn:example:hello'><greeting>"
				+ "<xsl:value-of xmlns:f='urn:example:functions' select=\"f:shout(string($MessageData))\"/>"
				+ "</greeting></greetResponse></body></m:greetResponse>");
		host.addOperation("greet", reply);
		MediationComponentImplementation<?, ?, ?, ?, ?, ?, ?, ?> component = host.start(false,
				DataBindingType.DATABINDING_DOM, DataBindingType.DATABINDING_XINODE);
		for (DataBindingType binding : Stylesheets.BINDINGS) {
			assertEquals("reply: <greetResponse xmlns=\"urn:example:hello\"><greeting>WORLD!</greeting></greetResponse>",
					host.invoke(component, binding, "greet", "<greet xmlns='urn:example:hello'><name>World</name></greet>"));
		}
	}
}
