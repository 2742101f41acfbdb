/*
 * Checks a task that reaches a flow's dynamic resources at run time. DearTaskRT runs the
 * stylesheet at STYLESHEET with the exchange's standard XSL parameters, validates the resulting
 * greet against the exchange's dynamic schema validator, and returns the transformed document as
 * the new message. The static block registers the task pair with Stylesheets before any test
 * builds a host. One test runs the flow named DynamicFlow and expects a reply for World and the
 * config-error undeclared fault for Everybody. The other names a flow whose listed stylesheet is
 * missing and expects start itself to fail.
 */
package com.tibco.amsb.core.engine.flow.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.tibco.amsb.core.engine.EngineMessageBundle;
import com.tibco.amsb.core.engine.MediationComponentImplementation;
import com.tibco.amsb.core.mediationextmodel.impl.MediationTaskImpl;
import com.tibco.mediation.task.rt.context.DataBindingType;
import com.tibco.mediation.task.rt.fault.TaskFault;
import com.tibco.mediation.task.rt.fault.TaskLifeCycleFault;
import com.tibco.mediation.task.rt.internal.InternalExchange;
import com.tibco.mediation.task.rt.internal.InternalMediationTaskRT;

import example.ExampleHost;
import example.Stylesheets;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The stylesheets and schemas listed in the flow's mediationDynamicResource lists, as a task
 * reaches them at run time.
 */
public class MediationFlowManagerDynamicResourceTest {

	/**
	 * The path holds the flow name DynamicFlow, which the first test gives its flow; the second
	 * test's expected message follows the same example/<flow>/mediationDynamicResource/ layout.
	 */
	static final String STYLESHEET = "example/DynamicFlow/mediationDynamicResource/dear.xsl";

	public static class DearTask extends MediationTaskImpl {
	}

	/** Replaces the message by what the listed stylesheet makes of it, once the listed schema accepts its greet. */
	public static class DearTaskRT extends InternalMediationTaskRT<Object, Object, Object, Object, Object, Object, Object> {
		public void destroy() {
		}

		public Object execute(Object input, InternalExchange<Object, Object, Object, Object, Object, Object, Object> exchange) throws TaskFault {
			try {
				// Any failure here, whether in the transform, the cast to Document or the
				// validation, lands in the catch below.
				Document message = (Document) exchange.getDynamicStylesheetTransformer(STYLESHEET).execute(exchange.getStandardXSLParameters());
				// Only the first greet element in the host's namespace is validated; if there is
				// none, the DOM item(0) call returns null.
				exchange.getDynamicSchemaValidator().validate(message.getElementsByTagNameNS(ExampleHost.NS, "greet").item(0));
				return message;
			} catch (Exception e) {
				// Every exception becomes a TaskFault. The flow has no MediationFaultPath, so the
				// caller gets the config-error undeclared fault that the first test expects for
				// Everybody.
				throw new TaskFault(e);
			}
		}
	}

	static {
		// The lambda gives every DearTask output mode 1. MediationTaskWrapperTest shows that mode
		// 1 makes a task's output replace the message, which is why the target sees the
		// transformed name.
		Stylesheets.register(DearTask.class, DearTaskRT.class, task -> 1);
	}

	@Test
	public void taskUsesListedStylesheetAndSchema() throws Exception {
		ExampleHost host = new ExampleHost();
		host.flow.setName("DynamicFlow");
		DearTask task = new DearTask();
		task.setName("Dear");
		// The task joins the input path that consume builds, so the target receives the
		// transformed message and greets Dear World.
		host.addOperation("greet", host.consume("greet")).getTargetFlow().getSequence().getTasks().add(task);
		MediationComponentImplementation<?, ?, ?, ?, ?, ?, ?, ?> component = host.start(false, DataBindingType.DATABINDING_DOM);
		assertEquals("reply: <greetResponse xmlns=\"urn:example:hello\"><greeting>Hello, Dear World</greeting></greetResponse>",
				host.invoke(component, DataBindingType.DATABINDING_DOM, "greet", "<greet xmlns='urn:example:hello'><name>World</name></greet>"));
		// "Dear Everybody" is longer than the listed schema allows
		assertEquals("undeclared fault: " + EngineMessageBundle.ME_ENGINE_RUNTIME_MEDIATION_FLOW_CONFIG_ERROR.format(
				"DynamicFlow", host.context.getURI(), "MediationFaultPath", ExampleHost.SERVICE, "greet"),
				host.invoke(component, DataBindingType.DATABINDING_DOM, "greet", "<greet xmlns='urn:example:hello'><name>Everybody</name></greet>"));
		// Only the World request reached the target; the Everybody request failed in the task
		// before any target call.
		assertEquals(1, host.targetRequests.size());
		component.stop();
		component.destroy();
	}

	@Test
	public void missingListedStylesheetFailsTheStart() throws Exception {
		ExampleHost host = new ExampleHost();
		host.flow.setName("MissingStylesheetFlow");
		// No task is added here, so the failure can only come from start, and its message names
		// the missing stylesheet under this flow's name.
		host.addOperation("greet", host.consume("greet"));
		try {
			host.start(false, DataBindingType.DATABINDING_DOM);
			fail("started");
		} catch (TaskLifeCycleFault expected) {
			assertEquals(EngineMessageBundle.FM_FLOW_TASK_INIT_ERROR2.format("example/MissingStylesheetFlow/mediationDynamicResource/missing.xsl"),
					expected.getMessage());
		}
	}
}
