/*
 * Declares five flow properties on an example host and gives four of them values on the component
 * context: a string, an integer, a boolean and an H2 data source. It then checks that a
 * GenerateReply stylesheet can read them through $MediationFlowProperties in both bindings. The
 * stylesheet writes name=value; for each element two levels down. The expected greeting therefore
 * also shows the properties in declaration order, with unset, which has no value, left out.
 */
package com.tibco.amsb.core.engine.flow.manager;

import static example.Stylesheets.task;
import static org.junit.Assert.assertEquals;

import com.tibco.amsb.core.componentType.Property;
import com.tibco.amsb.core.engine.MediationComponentImplementation;
import com.tibco.amsb.core.mediationmodel.GenerateReply;
import com.tibco.mediation.task.rt.context.DataBindingType;

import example.ExampleHost;
import example.Stylesheets;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

/**
 * The flow's properties take their values from the component's properties, and a stylesheet reads
 * them through the MediationFlowProperties parameter.
 */
public class MediationFlowPropertiesTest {

	@Test
	public void aStylesheetReadsTheFlowProperties() throws Exception {
		ExampleHost host = new ExampleHost();
		// unset is declared like the others but never given a value below.
		for (String name : new String[] { "greeting", "count", "polite", "db", "unset" }) {
			Property property = host.componentType.createProperty();
			property.setName(name);
			host.flow.getProperties().add(property);
		}
		// In the properties this data source appears as its username, driver and url; the user sa
		// shows up as SA.
		JdbcDataSource dataSource = new JdbcDataSource();
		dataSource.setURL("jdbc:h2:mem:flowProperties");
		dataSource.setUser("sa");
		host.context.setProperty("greeting", "Hi");
		// The integer 3 and the boolean true come out as the text 3 and true in the greeting.
		host.context.setProperty("count", 3);
		host.context.setProperty("polite", true);
		host.context.setProperty("db", dataSource);
		GenerateReply reply = task(host.model.createGenerateReply(), "Reply", "<m:greetResponse xmlns:m='urn:example:hello'><body><greetResponse xmlns='urn:example:hello'><greeting>"
				+ "<xsl:for-each select='$MediationFlowProperties/*/*'><xsl:value-of select=\"concat(name(), '=', ., ';')\"/></xsl:for-each>"
				+ "</greeting></greetResponse></body></m:greetResponse>");
		host.addOperation("greet", reply);
		MediationComponentImplementation<?, ?, ?, ?, ?, ?, ?, ?> c = host.start(false,
				DataBindingType.DATABINDING_DOM, DataBindingType.DATABINDING_XINODE);
		for (DataBindingType binding : Stylesheets.BINDINGS) {
			assertEquals("reply: <greetResponse xmlns=\"urn:example:hello\"><greeting>greeting=Hi;count=3;polite=true;"
					+ "db=username=SA,driver=H2 JDBC Driver,url=jdbc:h2:mem:flowProperties;</greeting></greetResponse>",
					host.invoke(c, binding, "greet", "<greet xmlns='urn:example:hello'><name>World</name></greet>"));
		}
		// The component is stopped before it is destroyed, the order every test here uses.
		c.stop();
		c.destroy();
	}
}
