package com.tibco.amsb.core.engine.context;

import static org.junit.Assert.assertEquals;

import com.tibco.amf.platform.runtime.extension.context.CallbackContext;
import com.tibco.amf.platform.runtime.extension.context.CallbackContextImpl;
import com.tibco.amf.platform.runtime.extension.context.RequestContext;
import com.tibco.amf.platform.runtime.extension.context.RequestContextImpl;
import com.tibco.amf.platform.runtime.extension.implementation.ComponentServiceMetadata;
import com.tibco.amf.platform.runtime.extension.support.GenericBusinessInterface;
import com.tibco.amf.sca.model.extensionpoints.BasicContextParameter;
import com.tibco.amf.sca.model.extensionpoints.ContextDirection;
import com.tibco.amsb.core.componentType.TargetInterface;
import com.tibco.amsb.core.componentType.Wsdl11Interface;
import com.tibco.amsb.core.engine.MediationComponentImplementation;
import com.tibco.amsb.core.engine.databinding.MediationGenericBusinessInterfaceElementForReference;
import com.tibco.amsb.core.engine.databinding.MediationGenericReplyCallbackInterfaceElement;
import com.tibco.amsb.core.engine.databinding.MediationGenericReplyCallbackInterfaceElementForService;
import com.tibco.amsb.core.engine.extensions.task.MediationTaskExtensionCache;
import com.tibco.amsb.core.engine.internal.OutboundContextKey;
import com.tibco.amsb.core.mediationextmodel.impl.MediationTaskImpl;
import com.tibco.amsb.core.mediationmodel.ConsumeInterface;
import com.tibco.amsb.core.taskdescriptormodel.MediationTaskExtensionConfiguration;
import com.tibco.amsb.core.taskdescriptormodel.TaskdescriptormodelFactory;
import com.tibco.mediation.task.rt.context.DataBindingType;
import com.tibco.mediation.task.rt.internal.InternalExchange;
import com.tibco.mediation.task.rt.internal.InternalMediationTaskRT;
import com.tibco.mediation.task.rt.internal.context.InternalMessageContext;

import example.ExampleHost;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import org.junit.Test;
import org.osoa.sca.ServiceRuntimeException;
import org.w3c.dom.Element;

/**
 * A string context parameter declared on the service and target interfaces goes from the caller's
 * request to the target call, and from the target's reply back to the caller.
 */
public class ContextParameterUtilTest {

	/** A task that makes its path's incoming context parameters the outbound ones of a call. */
	public static class PassContext extends MediationTaskImpl {
		/** The target called, or null for the reply to the caller */
		TargetInterface target;
	}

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
	public void carriesAParameterToTheTargetAndBack() throws Exception {
		ExampleHost host = new ExampleHost();
		TargetInterface reference = host.getReference(ExampleHost.REFERENCE);
		for (ContextDirection direction : new ContextDirection[] { ContextDirection.INPUT, ContextDirection.OUTPUT }) {
			((Wsdl11Interface) host.flow.getInterfaces().get(0).getInterface()).getContextParameters().add(tenant(direction));
			((Wsdl11Interface) reference.getInterface()).getContextParameters().add(tenant(direction));
		}
		MediationTaskExtensionConfiguration extension = TaskdescriptormodelFactory.eINSTANCE.createMediationTaskExtensionConfiguration();
		extension.setMediationTaskClass(PassContext.class.getName());
		extension.setRuntimeClass(PassContextRT.class.getName());
		MediationTaskExtensionCache.getInstance().addToCache(MediationComponentImplementation.TASK_EXTENSION_POINT, host.context, extension);
		ConsumeInterface consume = host.consume("greet");
		consume.getReverseFlow().getSequence().getTasks().add(passContext(null));
		host.addOperation("greet", consume).getTargetFlow().getSequence().getTasks().add(passContext(reference));

		// The host's part: a target that answers with the tenant it got, and a caller that sends one.
		MediationComponentImplementation<?, ?, ?, ?, ?, ?, ?, ?> c = new MediationComponentImplementation<Object, Object, Object, Object, Object, Object, Object, Object>(
				host.context, false, DataBindingType.DATABINDING_DOM);
		host.context.setReferenceInterface(ExampleHost.REFERENCE, reference.getInterface());
		c.createReferenceMetadata(ExampleHost.REFERENCE);
		host.context.setService(MediationGenericBusinessInterfaceElementForReference.class, ExampleHost.REFERENCE, (operation, requestContext, parts) -> {
			host.targetRequestContexts.add(requestContext);
			CallbackContextImpl reply = new CallbackContextImpl(requestContext, operation);
			reply.setParameter("tenant", String.class, requestContext.getParameter("tenant", String.class) + " (answered)");
			new Thread(() -> ((MediationGenericReplyCallbackInterfaceElement) requestContext.getCallback()).invoke(reply,
					new Element[] { ExampleHost.parse("<greetResponse xmlns='urn:example:hello'><greeting>Hello</greeting></greetResponse>") })).start();
		});
		c.init();
		c.start();
		BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		RequestContextImpl caller = new RequestContextImpl();
		caller.setParameter("tenant", String.class, "acme");
		caller.setCallback(new MediationGenericReplyCallbackInterfaceElementForService() {
			public void invoke(CallbackContext callbackContext, Element[] reply) {
				received.add("reply, tenant " + callbackContext.getParameter("tenant", String.class));
			}
			public void onException(ServiceRuntimeException exception) {
				received.add("undeclared fault: " + exception.getMessage());
			}
			public void onCompletion(RequestContext completed) {
				received.add("completed");
			}
		});
		ComponentServiceMetadata[] services = c.createServiceMetadata(ExampleHost.SERVICE);
		((GenericBusinessInterface) services[0].getServiceImplementation()).invoke(new QName(ExampleHost.NS, "greet"), caller,
				new Element[] { ExampleHost.parse("<greet xmlns='urn:example:hello'><name>World</name></greet>") });
		assertEquals("reply, tenant acme (answered)", received.poll(10, TimeUnit.SECONDS));
		assertEquals("acme", host.targetRequestContexts.get(0).getParameter("tenant", String.class));
		c.stop();
		c.destroy();
	}

	static PassContext passContext(TargetInterface target) {
		PassContext task = new PassContext();
		task.setName("PassContext");
		task.target = target;
		return task;
	}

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
