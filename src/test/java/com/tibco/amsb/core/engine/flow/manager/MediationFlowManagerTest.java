/*
 * Exercises MediationFlowManagerFactory against an example host without starting a full component.
 * The first test builds a flow manager for the factory's first service interface with only the DOM
 * binding. It reads the exchange patterns of greet and notify from the host's port type and shows
 * that getOperationFlow hands out a flow only after start. It then drives the manager through
 * start, stop and destroy in that order. The second test swaps in an empty mediation
 * implementation and expects the factory to reject it when asked for the service configuration.
 */
package com.tibco.amsb.core.engine.flow.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.tibco.amsb.core.componentmodel.ComponentmodelFactory;
import com.tibco.amsb.core.engine.EngineLoggerUtil;
import com.tibco.amsb.core.engine.EngineMessageBundle;
import com.tibco.amsb.core.engine.MediationEngineException;
import com.tibco.amsb.core.engine.context.MessageExchangePattern;
import com.tibco.amsb.core.engine.databinding.MediationInterfaceDatabindingTypes;
import com.tibco.mediation.task.rt.context.DataBindingType;

import example.ExampleHost;

import org.junit.Test;
import org.slf4j.LoggerFactory;

public class MediationFlowManagerTest {

	@Test
	public void buildsOperationFlowsThatAreHandedOutOnlyWhenStarted() throws Exception {
		ExampleHost host = new ExampleHost();
		host.addOperation("greet", host.consume("greet"));
		// Only DOM is listed, so the manager is built for that single binding.
		MediationInterfaceDatabindingTypes dataBindingTypes = new MediationInterfaceDatabindingTypes();
		dataBindingTypes.addDatabindingType(DataBindingType.DATABINDING_DOM);
		MediationFlowManagerFactory<Object, Object, Object, Object, Object, Object, Object, Object> factory =
				new MediationFlowManagerFactory<Object, Object, Object, Object, Object, Object, Object, Object>(
						LoggerFactory.getLogger("test"), host.context);
		MediationFlowManager<Object, Object, Object, Object, Object, Object, Object, Object> flowManager = factory
				.createFlowManager(host.context, factory.getServiceInterfaces().get(0), dataBindingTypes, false);

		// greet is request-response in the host's port type and notify is one-way, so their
		// patterns differ.
		assertEquals(MessageExchangePattern.IN_OUT, EngineLoggerUtil.getWSDLOperationMEP(host.portType, "greet"));
		assertEquals(MessageExchangePattern.IN_ONLY, EngineLoggerUtil.getWSDLOperationMEP(host.portType, "notify"));
		try {
			// Before start the manager refuses to hand out a flow. The message lists the
			// service.operation pair, the context URI twice, then the service and operation again.
			flowManager.getOperationFlow("greet");
			fail("handed out before start");
		} catch (Exception expected) {
			assertEquals(EngineMessageBundle.FM_FLOWMANAGER_NOT_IN_STARTED_STATE.format(ExampleHost.SERVICE + ".greet",
					host.context.getURI(), host.context.getURI(), ExampleHost.SERVICE, "greet"), expected.getMessage());
		}
		flowManager.start();
		// After start the same call succeeds, and the flow carries the pattern the port type gave
		// greet.
		assertEquals(MessageExchangePattern.IN_OUT, flowManager.getOperationFlow("greet").getMessageExchangePattern());
		flowManager.stop(0);
		flowManager.destroy();
	}

	@Test
	public void refusesAComponentWithoutServiceConfiguration() throws Exception {
		ExampleHost host = new ExampleHost();
		// A freshly created implementation carries no service configuration, so the getter below
		// throws with the component's URI in the message.
		host.context.setImplementation(ComponentmodelFactory.eINSTANCE.createMediationImplementation());
		try {
			new MediationFlowManagerFactory<Object, Object, Object, Object, Object, Object, Object, Object>(
					LoggerFactory.getLogger("test"), host.context).getMediationServiceConfiguration();
			fail("no service configuration");
		} catch (MediationEngineException expected) {
			assertEquals(EngineMessageBundle.FM_MEDIATION_SERVICE_CONFIG_INVALID.format(host.context.getURI()),
					expected.getMessage());
		}
	}
}
