/*
 * Checks task extensions that are registered the way a host registers them, through
 * Stylesheets.register, with ShoutTask as the configuration and ShoutTaskRT as the runtime. greet
 * rebuilds the host's one greet operation with the given tasks in its input path, starts the
 * component with DOM, invokes once, and stops and destroys it in a finally block. reply gives the
 * answer the target returns for a name. The tests vary the output mode and contributeData, send an
 * empty name, count destroy calls, and add then remove an extension in the shared
 * MediationTaskExtensionCache.
 */
package com.tibco.amsb.core.engine.flow.manager;

import static example.Stylesheets.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tibco.amsb.core.engine.EngineMessageBundle;
import com.tibco.amsb.core.engine.MediationComponentImplementation;
import com.tibco.amsb.core.engine.extensions.task.MediationTaskExtensionCache;
import com.tibco.amsb.core.mediationextmodel.MediationTask;
import com.tibco.amsb.core.mediationextmodel.impl.MediationTaskImpl;
import com.tibco.amsb.core.taskdescriptormodel.MediationTaskExtensionConfiguration;
import com.tibco.amsb.core.taskdescriptormodel.TaskdescriptormodelFactory;
import com.tibco.mediation.task.rt.Exchange;
import com.tibco.mediation.task.rt.Task;
import com.tibco.mediation.task.rt.context.DataBindingType;

import example.ExampleHost;
import example.Stylesheets;

import java.util.Arrays;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * A task extension registered as a host registers one: its report decides what its output does;
 * its runtime is destroyed once, with its flow; removed, it is no longer listed.
 */
public class MediationTaskWrapperTest {

	/** The extension's configuration; its report gives outputTypeMode. */
	public static class ShoutTask extends MediationTaskImpl {
		/**
		 * Read through the lambda in the static block. With contributeData off, 1 makes the output
		 * replace the message and 0 leaves the message as it was.
		 */
		int outputTypeMode;
	}

	/** The extension's runtime: the message (or its input) with the name in capitals; null for no name. */
	public static class ShoutTaskRT extends Task<Object, Object, Object, Object, Object, Object, Object> {
		/**
		 * Static, so it counts destroy calls across every host and test in the JVM; the destroy
		 * test compares before and after values instead of an absolute count.
		 */
		static int destroyed;

		public void init() {
		}

		public void destroy() {
			destroyed++;
		}

		public Object execute(Object input, Exchange<Object> exchange) {
			// Works on a deep copy, so the upper-casing below leaves the original document
			// untouched. It uses the input when one is given and otherwise the exchange's message
			// data.
			Document message = (Document) ((Document) (input != null ? input : exchange.getMessageData())).cloneNode(true);
			// The text of the whole document element, which for a greet request is just the name;
			// an empty name gives the empty string.
			String name = message.getDocumentElement().getTextContent();
			getLogger().info(getContext().getTaskName() + ": " + name);
			// Returning null means no output; where the mode expects output, the flow ends in the
			// undeclared fault checked in noOutputWhereOutputIsExpectedFails.
			if (name.isEmpty()) {
				return null;
			}
			// Only the first name element in the host's namespace is changed.
			message.getElementsByTagNameNS(ExampleHost.NS, "name").item(0).setTextContent(name.toUpperCase());
			return message;
		}
	}

	static {
		// Runs once when the class loads, before any test creates a host, so every ShoutTask is
		// known to the hosts built below.
		Stylesheets.register(ShoutTask.class, ShoutTaskRT.class, task -> ((ShoutTask) task).outputTypeMode);
	}

	@Test
	public void outputReplacesTheMessageIsContributedOrIgnored() throws Exception {
		ExampleHost host = new ExampleHost();
		// Mode 1 with contributeData off: the output replaces the message, so the target greets
		// WORLD.
		assertEquals(reply("WORLD"), greet(host, "World", shout("Shout", 1, false)));
		// With contributeData on, the output is kept under the task's name and the message still
		// says World.
		assertEquals(reply("World"), greet(host, "World", shout("Shout", 1, true)));
		// Mode 0: the output is ignored.
		assertEquals(reply("World"), greet(host, "World", shout("Shout", 0, false)));
		// a later task's input stylesheet reads the contributed data by the task's name
		ShoutTask echo = task(shout("Echo", 1, false), "Echo", "<xsl:copy-of select='$Shout'/>", "Shout");
		// Echo's input is the copy of $Shout, whose name is WORLD. Echo upper-cases it again and,
		// in mode 1, replaces the message, so the target gets WORLD even though Shout left the
		// message alone.
		assertEquals(reply("WORLD"), greet(host, "World", shout("Shout", 1, true), echo));
	}

	@Test
	public void noOutputWhereOutputIsExpectedFails() throws Exception {
		ExampleHost host = new ExampleHost();
		// The operation has no fault flow, so a task that returns nothing where output is expected
		// ends in this undeclared fault naming HelloFlow.
		String noFaultPath = "undeclared fault: " + EngineMessageBundle.ME_ENGINE_RUNTIME_MEDIATION_FLOW_CONFIG_ERROR.format(
				"HelloFlow", host.context.getURI(), "MediationFaultPath", ExampleHost.SERVICE, "greet");
		assertEquals(noFaultPath, greet(host, "", shout("Shout", 1, false)));
		// Turning contributeData on does not avoid the failure.
		assertEquals(noFaultPath, greet(host, "", shout("Shout", 1, true)));
		// The failing task sits before the target call, so neither request reached the target.
		assertTrue(host.targetRequests.isEmpty());
	}

	@Test
	public void aTaskIsDestroyedOnceWithItsStoppedFlow() throws Exception {
		// Read first because the counter is static and other tests may already have destroyed
		// instances.
		int destroyed = ShoutTaskRT.destroyed;
		assertEquals(reply("WORLD"), greet(new ExampleHost(), "World", shout("Shout", 1, false)));
		// greet's finally block stops and destroys the component, which destroys the single task
		// runtime exactly once.
		assertEquals(destroyed + 1, ShoutTaskRT.destroyed);
	}

	@Test
	public void aRemovedExtensionIsNoLongerListed() {
		MediationTaskExtensionConfiguration extension = TaskdescriptormodelFactory.eINSTANCE.createMediationTaskExtensionConfiguration();
		extension.setMediationTaskClass("example.RemovedTask");
		extension.setRuntimeClass(ShoutTaskRT.class.getName());
		MediationTaskExtensionCache<?, ?, ?, ?, ?, ?, ?> cache = MediationTaskExtensionCache.getInstance();
		cache.addToCache(MediationComponentImplementation.TASK_EXTENSION_POINT, new ExampleHost().context, extension);
		// Removal takes the same configuration instance that was passed to addToCache.
		cache.removeFromCache(extension);
		assertFalse(cache.getMediationTaskExtensionConfigurations().contains(extension));
	}

	static ShoutTask shout(String name, int outputTypeMode, boolean contributeData) {
		ShoutTask task = new ShoutTask();
		task.setName(name);
		task.outputTypeMode = outputTypeMode;
		task.setContributeData(contributeData);
		return task;
	}

	/** Greets through a flow whose input path holds the tasks. */
	static String greet(ExampleHost host, String name, MediationTask... tasks) throws Exception {
		// Clearing first lets one host be reused across greet calls, each with a freshly built
		// operation.
		host.flow.getOperationImplementations().clear();
		host.addOperation("greet", host.consume("greet")).getTargetFlow().getSequence().getTasks().addAll(Arrays.asList(tasks));
		MediationComponentImplementation<?, ?, ?, ?, ?, ?, ?, ?> component = host.start(false, DataBindingType.DATABINDING_DOM);
		try {
			return host.invoke(component, DataBindingType.DATABINDING_DOM, "greet",
					"<greet xmlns='urn:example:hello'><name>" + name + "</name></greet>");
		} finally {
			component.stop();
			component.destroy();
		}
	}

	static String reply(String name) {
		// The target's answer puts the name it received after Hello; for example, reply("WORLD")
		// is what a message upper-cased by Shout produces.
		return "reply: <greetResponse xmlns=\"urn:example:hello\"><greeting>Hello, " + name + "</greeting></greetResponse>";
	}
}
