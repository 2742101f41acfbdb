/*
 * Checks how context parameters travel through a mediation component. One test declares an epr
 * parameter and input and output tenant parameters on both the service and the reference
 * interface. It adds a task that copies a path's incoming parameters to the outbound ones of a
 * call, and lets a host target echo the tenant back with a suffix. The other test calls the
 * undeclared fault lookup directly with two fault parameter configs. The static helpers at the end
 * build the parameter declarations, the task configuration and the target's asynchronous answer.
 */
package com.tibco.amsb.core.engine.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tibco.amf.platform.runtime.extension.context.CallbackContext;
import com.tibco.amf.platform.runtime.extension.context.CallbackContextImpl;
import com.tibco.amf.platform.runtime.extension.context.RequestContext;
import com.tibco.amf.platform.runtime.extension.context.RequestContextImpl;
import com.tibco.amf.platform.runtime.extension.exception.SOAPException;
import com.tibco.amf.platform.runtime.extension.support.GenericBusinessInterface;
import com.tibco.amf.platform.runtime.extension.support.GenericReplyCallback;
import com.tibco.amf.sca.model.extensionpoints.BasicContextParameter;
import com.tibco.amf.sca.model.extensionpoints.ContextDirection;
import com.tibco.amf.sca.model.extensionpoints.Interface;
import com.tibco.amf.sca.model.extensionpoints.Wsdl11InterfaceContextParameter;
import com.tibco.amsb.core.componentType.ComponentTypeFactory;
import com.tibco.amsb.core.componentType.MediationContextParameter;
import com.tibco.amsb.core.componentType.TargetInterface;
import com.tibco.amsb.core.componentType.Wsdl11Interface;
import com.tibco.amsb.core.engine.MediationComponentImplementation;
import com.tibco.amsb.core.engine.databinding.DOMGxApplicationImpl;
import com.tibco.amsb.core.engine.databinding.MediationGenericBusinessInterfaceElementForReference;
import com.tibco.amsb.core.engine.databinding.MediationGenericBusinessInterfaceXiNodeForReference;
import com.tibco.amsb.core.engine.databinding.MediationGenericReplyCallbackInterfaceElement;
import com.tibco.amsb.core.engine.internal.OutboundContextKey;
import com.tibco.amsb.core.mediationextmodel.impl.MediationTaskImpl;
import com.tibco.amsb.core.mediationmodel.ConsumeInterface;
import com.tibco.mediation.task.rt.context.DataBindingType;
import com.tibco.mediation.task.rt.internal.InternalExchange;
import com.tibco.mediation.task.rt.internal.InternalMediationTaskRT;
import com.tibco.mediation.task.rt.internal.context.InternalMessageContext;
import com.tibco.xml.datamodel.XiNode;

import example.ExampleHost;
import example.Stylesheets;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A string context parameter declared on the service and target interfaces goes from the caller's
 * request to the target call, and from the target's reply back to the caller; the caller's
 * endpoint reference (an epr parameter) reaches the target call; in both data bindings. The fault
 * parameters of an undeclared fault are found whichever fault parameter config names them.
 */
public class ContextParameterUtilTest {

	/** A task that makes its path's incoming context parameters the outbound ones of a call. */
	public static class PassContext extends MediationTaskImpl {
		/** The target called, or null for the reply to the caller */
		TargetInterface target;
	}

	/**
	 * Keys the outbound parameters by the task's configured target and the fixed operation name
	 * greet, so it only serves that operation; in the target flow the key names the reference, and
	 * in the reverse flow the target is null. It returns null, so the task gives no output data.
	 */
	public static class PassContextRT<I, U, N extends I, A extends I, S, T, X> extends InternalMediationTaskRT<I, U, N, A, S, T, X> {
		public void destroy() {
		}

		public N execute(N input, InternalExchange<I, U, N, A, S, T, X> exchange) {
			InternalMessageContext<N> context = exchange.getMessageContext();
			context.setOutboundParametersNode(new OutboundContextKey(((PassContext) getContext().getTaskConfiguration()).target, "greet"),
					context.getIncomingParametersNode());
			return null;
		}
	}

	@Test
	public void carriesParametersToTheTargetAndBack() throws Exception {
		ExampleHost host = new ExampleHost();
		TargetInterface reference = host.getReference(ExampleHost.REFERENCE);
		// The epr parameter comes first: the engine reads the endpoint references from the first parameter
		for (Interface contextOf : new Interface[] { host.flow.getInterfaces().get(0).getInterface(), reference.getInterface() }) {
			MediationContextParameter epr = ComponentTypeFactory.eINSTANCE.createMediationContextParameter();
			epr.setName("epr");
			epr.setType(new QName("http://schemas.tibco.com/amsb/core/addressing", "epr"));
			// The epr parameter is INPUT only: the caller's endpoint reference goes towards the
			// target, and nothing comes back in it.
			epr.setDirection(ContextDirection.INPUT);
			((Wsdl11Interface) contextOf).getContextParameters().addAll(Arrays.asList(epr,
					tenant(ContextDirection.INPUT), tenant(ContextDirection.OUTPUT)));
		}
		// Makes PassContext usable as a task in the flows built below, paired with PassContextRT
		// as its runtime.
		Stylesheets.register(PassContext.class, PassContextRT.class, task -> 0);
		ConsumeInterface consume = host.consume("greet");
		// PassContext runs in two places. In the consume's reverse flow, with no target, it hands
		// the target reply's parameters to the reply to the caller. In the operation's target
		// flow, with the reference, it hands the caller's parameters to the target call.
		consume.getReverseFlow().getSequence().getTasks().add(passContext(null));
		host.addOperation("greet", consume).getTargetFlow().getSequence().getTasks().add(passContext(reference));

		// The host's part: a target that answers with the tenant it got.
		MediationComponentImplementation<?, ?, ?, ?, ?, ?, ?, ?> c = new MediationComponentImplementation<Object, Object, Object, Object, Object, Object, Object, Object>(
				host.context, false, DataBindingType.DATABINDING_DOM, DataBindingType.DATABINDING_XINODE);
		// The component is built by hand instead of through host.start, so these steps can run
		// before init and start: the reference interface is set before the reference metadata is
		// created, then one target service is registered for each binding's reference business
		// interface.
		host.context.setReferenceInterface(ExampleHost.REFERENCE, reference.getInterface());
		c.createReferenceMetadata(ExampleHost.REFERENCE);
		// The single parsed greeting serves as the answer in both bindings; the XiNode service
		// wraps the same DOM element.
		Element greeting = ExampleHost.parse("<greetResponse xmlns='urn:example:hello'><greeting>Hello</greeting></greetResponse>");
		host.context.setService(MediationGenericBusinessInterfaceElementForReference.class, ExampleHost.REFERENCE,
				(operation, requestContext, parts) -> answer(host, operation, requestContext, new Element[] { greeting }));
		host.context.setService(MediationGenericBusinessInterfaceXiNodeForReference.class, ExampleHost.REFERENCE,
				(operation, requestContext, parts) -> answer(host, operation, requestContext, new XiNode[] { XiNode.wrap(greeting) }));
		c.init();
		c.start();
		for (DataBindingType binding : Stylesheets.BINDINGS) {
			// Each binding gets a fresh caller context with tenant acme and an endpoint address
			// ending in the binding's name, so the last recorded target request can be matched to
			// this pass of the loop.
			RequestContextImpl caller = new RequestContextImpl();
			caller.setParameter("tenant", String.class, "acme");
			caller.setEndpointReference(URI.create("http://caller.example/" + binding));
			assertEquals("reply: " + ExampleHost.serialize(greeting), host.invoke(c, binding, "greet",
					"<greet xmlns='urn:example:hello'><name>World</name></greet>", caller));
			// The target appends " (answered)" to the tenant it received, so "acme" coming back as
			// "acme (answered)" proves the round trip. The caller's value reached the target
			// through the target flow's PassContext, and the reply's value came back through the
			// reverse flow's PassContext.
			assertEquals("acme (answered)", host.replyContexts.get(host.replyContexts.size() - 1).getParameter("tenant", String.class));
			RequestContext target = host.targetRequestContexts.get(host.targetRequestContexts.size() - 1);
			assertEquals("acme", target.getParameter("tenant", String.class));
			assertEquals(URI.create("http://caller.example/" + binding), target.getEndpointReference(Element.class).getAddress().getURI());
		}
		c.stop();
		c.destroy();
	}

	@Test
	public void undeclaredFaultParametersOfEveryFaultConfigAreFound() throws Exception {
		// The whole owner document is passed, not the root element. Only the fault named "second"
		// has a value, with a code written as {namespace}local name and a reason text.
		Node parameters = ExampleHost.parse("<parameters><fault><second><value><code>{urn:example:hello}Busy</code>"
				+ "<reason>Try later</reason></value></second></fault></parameters>").getOwnerDocument();
		List<Wsdl11InterfaceContextParameter> configs = Arrays.asList(fault("first"), fault("second"));
		// With both configs the lookup still finds "second" although it is listed second, and
		// builds the SOAPException's code and first reason from its value. With only "first",
		// whose fault element is absent, the lookup returns null.
		SOAPException fault = ContextParameterUtil.getUndeclaredFaultContextParameters(new DOMGxApplicationImpl().newProcessingContext(),
				parameters, configs, "greet");
		assertEquals(new QName(ExampleHost.NS, "Busy"), fault.getCode().getCode());
		assertEquals("Try later", fault.getReason()[0]);
		assertNull(ContextParameterUtil.getUndeclaredFaultContextParameters(new DOMGxApplicationImpl().newProcessingContext(),
				parameters, configs.subList(0, 1), "greet"));
	}

	/**
	 * A fault-direction parameter of the fault type, told apart only by its name, which is the
	 * element the lookup searches the parameters for.
	 */
	static MediationContextParameter fault(String name) {
		MediationContextParameter fault = ComponentTypeFactory.eINSTANCE.createMediationContextParameter();
		fault.setName(name);
		fault.setType(new QName("http://schemas.tibco.com/amsb/core/fault", "fault"));
		fault.setDirection(ContextDirection.FAULT);
		return fault;
	}

	/**
	 * Records the request context, then replies through the request's own callback on a new
	 * thread, so the answer arrives after the target call has returned. The raw cast lets one
	 * helper serve both bindings' callback types. The reply context carries the request's tenant
	 * with " (answered)" appended; a request without a tenant would give "null (answered)" by
	 * string concatenation.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void answer(ExampleHost host, QName operation, RequestContext requestContext, Object reply) {
		host.targetRequestContexts.add(requestContext);
		CallbackContextImpl callback = new CallbackContextImpl(requestContext, operation);
		callback.setParameter("tenant", String.class, requestContext.getParameter("tenant", String.class) + " (answered)");
		new Thread(() -> ((GenericReplyCallback) requestContext.getCallback()).invoke(callback, reply)).start();
	}

	/**
	 * Builds the task configuration for the flows; a null target makes it the reverse flow's
	 * variant.
	 */
	static PassContext passContext(TargetInterface target) {
		PassContext task = new PassContext();
		task.setName("PassContext");
		task.target = target;
		return task;
	}

	/**
	 * Declares tenant as an xs:string parameter in the given direction, naming no operations and
	 * no direction parameters.
	 */
	static BasicContextParameter tenant(ContextDirection direction) {
		return new BasicContextParameter() {
			public String getName() {
				return "tenant";
			}
			public ContextDirection getDirection() {
				return direction;
			}
			public List<String> getOperationNames() {
				return Collections.emptyList();
			}
			public List<String> getDirectionParameters() {
				return null;
			}
			public QName getType() {
				return new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "string");
			}
		};
	}
}
