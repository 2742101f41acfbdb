/*
 * Stand-in for the host platform: the example host. It plays the host's part and no more. It
 * builds the component's context with a mediation flow made in code over example/Hello.wsdl,
 * gives the component a target reference proxy that answers like a real service, starts the
 * component, invokes an operation on its service object and prints what the caller's reply
 * callback receives.
 */
package example;

import com.tibco.amf.platform.runtime.extension.context.CallbackContext;
import com.tibco.amf.platform.runtime.extension.context.CallbackContextImpl;
import com.tibco.amf.platform.runtime.extension.context.ComponentContext;
import com.tibco.amf.platform.runtime.extension.context.RequestContext;
import com.tibco.amf.platform.runtime.extension.context.RequestContextImpl;
import com.tibco.amf.platform.runtime.extension.databinding.DataBindingMetadata;
import com.tibco.amf.platform.runtime.extension.implementation.ComponentServiceMetadata;
import com.tibco.amf.platform.runtime.extension.support.GenericBusinessInterface;
import com.tibco.amsb.core.componentType.ComponentTypeFactory;
import com.tibco.amsb.core.componentType.MediationInterface;
import com.tibco.amsb.core.componentType.TargetInterface;
import com.tibco.amsb.core.componentType.Wsdl11Interface;
import com.tibco.amsb.core.componentmodel.ComponentmodelFactory;
import com.tibco.amsb.core.componentmodel.MediationImplementation;
import com.tibco.amsb.core.engine.MediationComponentImplementation;
import com.tibco.amsb.core.engine.databinding.MediationGenericBusinessInterfaceElementForReference;
import com.tibco.amsb.core.engine.databinding.MediationGenericBusinessInterfaceXiNodeForReference;
import com.tibco.amsb.core.engine.databinding.MediationGenericReplyCallbackInterfaceElement;
import com.tibco.amsb.core.engine.databinding.MediationGenericReplyCallbackInterfaceElementForService;
import com.tibco.amsb.core.engine.databinding.MediationGenericReplyCallbackInterfaceXiNode;
import com.tibco.amsb.core.engine.databinding.MediationGenericReplyCallbackInterfaceXiNodeForService;
import com.tibco.amsb.core.mediationmodel.ConsumeInterface;
import com.tibco.amsb.core.mediationmodel.HandleReply;
import com.tibco.amsb.core.mediationmodel.MediationService;
import com.tibco.amsb.core.mediationmodel.MediationmodelFactory;
import com.tibco.amsb.core.mediationmodel.OperationImplementation;
import com.tibco.amsb.core.mediationmodel.Target;
import com.tibco.amsb.core.mediationmodel.TargetEndpoint;
import com.tibco.amsb.core.mediationmodel.TargetFlow;
import com.tibco.amsb.rt.common.serialize.SerializerFactory;
import com.tibco.mediation.task.rt.context.DataBindingType;
import com.tibco.xml.datamodel.XiNode;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.wst.wsdl.PortType;
import org.eclipse.wst.wsdl.util.WSDLResourceImpl;
import org.osoa.sca.ServiceRuntimeException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExampleHost {

	public static final String NS = "urn:example:hello";
	public static final String SERVICE = "HelloService";
	public static final String REFERENCE = "HelloReference";

	public final MediationmodelFactory model = MediationmodelFactory.eINSTANCE;
	public final ComponentTypeFactory componentType = ComponentTypeFactory.eINSTANCE;
	public final ResourceSet resourceSet = new ResourceSetImpl();
	public final PortType portType;
	public final MediationService flow;
	public final ComponentContext context;
	/** The requests that the target received, with the request context of each call. */
	public final List<Element> targetRequests = new ArrayList<Element>();
	public final List<RequestContext> targetRequestContexts = new ArrayList<RequestContext>();
	/** The callback contexts of the answers that the callers received. */
	public final List<CallbackContext> replyContexts = new ArrayList<CallbackContext>();

	/**
	 * A component whose flow has the service interface HelloService and the target reference
	 * HelloReference, both over the port type Hello, and no operation yet.
	 */
	public ExampleHost() {
		ClassLoader classLoader = ExampleHost.class.getClassLoader();
		portType = WSDLResourceImpl.loadPortType(resourceSet,
				URI.createURI(classLoader.getResource("example/Hello.wsdl").toString()), "Hello");
		flow = model.createMediationService();
		flow.setName("HelloFlow");
		flow.setTargetNamespace("urn:example:flow");
		Resource flowResource = new ResourceImpl(URI.createURI("example/HelloFlow.mediation"));
		resourceSet.getResources().add(flowResource);
		flowResource.getContents().add(flow);
		MediationInterface service = componentType.createMediationInterface();
		service.setName(SERVICE);
		service.setInterface(wsdlInterface());
		flow.getInterfaces().add(service);
		addReference(REFERENCE);
		MediationImplementation implementation = ComponentmodelFactory.eINSTANCE.createMediationImplementation();
		implementation.setMediationService(flow);
		context = new ComponentContext("urn:example:component/Hello", "HelloComponent", "HelloApplication",
				"ExampleEnvironment", "ExampleNode", classLoader);
		context.setImplementation(implementation);
	}

	public Wsdl11Interface wsdlInterface() {
		Wsdl11Interface wsdlInterface = componentType.createWsdl11Interface();
		wsdlInterface.setPortType(portType);
		return wsdlInterface;
	}

	/**
	 * Adds a target reference over the port type Hello, answered by this host's target service.
	 */
	public TargetInterface addReference(String referenceName) {
		TargetInterface reference = componentType.createTargetInterface();
		reference.setName(referenceName);
		reference.setInterface(wsdlInterface());
		TargetEndpoint endpoint = model.createTargetEndpoint();
		endpoint.setAbstractTarget(reference);
		flow.getTargetEndpoints().add(endpoint);
		return reference;
	}

	public TargetInterface getReference(String referenceName) {
		for (TargetEndpoint endpoint : flow.getTargetEndpoints()) {
			if (endpoint.getAbstractTarget().getName().equals(referenceName)) {
				return endpoint.getAbstractTarget();
			}
		}
		return null;
	}

	/**
	 * Adds an operation of HelloService whose input path, with no tasks yet, ends in target, and
	 * whose reply path has no tasks yet.
	 */
	public OperationImplementation addOperation(String operationName, Target target) {
		OperationImplementation operation = model.createOperationImplementation();
		operation.setOperationName(operationName);
		operation.setMediationInterface(flow.getInterfaces().get(0));
		TargetFlow targetFlow = model.createTargetFlow();
		targetFlow.setFlowName(operationName);
		targetFlow.setSequence(model.createSequence());
		targetFlow.setTarget(target);
		operation.setTargetFlow(targetFlow);
		operation.setMediationReverseFlow(model.createMediationReverseFlow());
		HandleReply handle = model.createHandleReply();
		handle.setSequence(model.createSequence());
		operation.getMediationReverseFlow().getHandle().add(handle);
		flow.getOperationImplementations().add(operation);
		return operation;
	}

	/**
	 * @return a call of the operation of HelloReference, whose output path has no tasks yet
	 */
	public ConsumeInterface consume(String operationName) {
		ConsumeInterface consume = model.createConsumeInterface();
		consume.setTargetInterface(getReference(REFERENCE));
		consume.setOperationName(operationName);
		consume.setReverseFlow(model.createReverseFlow());
		consume.getReverseFlow().setSequence(model.createSequence());
		return consume;
	}

	/**
	 * Does the host's part of a start: creates the component implementation, gives it a proxy of
	 * every reference for the business interface of each data binding that its reference metadata
	 * names, and starts it.
	 */
	public MediationComponentImplementation<?, ?, ?, ?, ?, ?, ?, ?> start(boolean validateMessageData,
			DataBindingType... dataBindingTypes) throws Exception {
		MediationComponentImplementation<?, ?, ?, ?, ?, ?, ?, ?> component =
				new MediationComponentImplementation<Object, Object, Object, Object, Object, Object, Object, Object>(
						context, validateMessageData, dataBindingTypes);
		for (TargetEndpoint endpoint : flow.getTargetEndpoints()) {
			String referenceName = endpoint.getAbstractTarget().getName();
			context.setReferenceInterface(referenceName, endpoint.getAbstractTarget().getInterface());
			for (DataBindingMetadata metadata : component.createReferenceMetadata(referenceName)) {
				if (metadata.getBusinessInterface() == MediationGenericBusinessInterfaceElementForReference.class) {
					context.setService(MediationGenericBusinessInterfaceElementForReference.class, referenceName,
							(operation, requestContext, parts) -> answer(operation, requestContext, parts));
				} else {
					context.setService(MediationGenericBusinessInterfaceXiNodeForReference.class, referenceName,
							(operation, requestContext, parts) -> answer(operation, requestContext, toElements(parts)));
				}
			}
		}
		component.init();
		component.start();
		return component;
	}

	/**
	 * The target service: greet answers "Hello, " and the name, or the declared fault greetFault
	 * for an empty name; notify takes the request. It answers through the callback on the request
	 * context after invoke has returned, as the host does.
	 */
	void answer(QName operation, RequestContext requestContext, Element[] parts) {
		targetRequests.add(parts[0]);
		targetRequestContexts.add(requestContext);
		Object callback = requestContext.getCallback();
		new Thread(() -> {
			if (!operation.getLocalPart().equals("greet")) {
				if (callback instanceof MediationGenericReplyCallbackInterfaceElement) {
					((MediationGenericReplyCallbackInterfaceElement) callback).onCompletion(requestContext);
				} else {
					((MediationGenericReplyCallbackInterfaceXiNode) callback).onCompletion(requestContext);
				}
				return;
			}
			String name = parts[0].getTextContent().trim();
			CallbackContextImpl callbackContext = new CallbackContextImpl(requestContext, operation);
			Element reply;
			if (name.isEmpty()) {
				callbackContext.setFault(new QName(NS, "greetFault"), "The name is empty");
				reply = parse("<greetFault xmlns='" + NS + "'><reason>The name is empty</reason></greetFault>");
			} else {
				reply = parse("<greetResponse xmlns='" + NS + "'><greeting/></greetResponse>");
				reply.getFirstChild().setTextContent("Hello, " + name);
			}
			if (callback instanceof MediationGenericReplyCallbackInterfaceElement) {
				((MediationGenericReplyCallbackInterfaceElement) callback).invoke(callbackContext, new Element[] { reply });
			} else {
				((MediationGenericReplyCallbackInterfaceXiNode) callback).invoke(callbackContext, new XiNode[] { XiNode.wrap(reply) });
			}
		}).start();
	}

	/**
	 * Invokes the operation of HelloService on the component's service object for the data
	 * binding, as the host does, and waits for what the caller's reply callback receives.
	 * @return "reply: ", "fault {name}: " with the message text, "undeclared fault: " with the
	 *         exception's message, or "completed"
	 */
	public String invoke(MediationComponentImplementation<?, ?, ?, ?, ?, ?, ?, ?> component,
			DataBindingType dataBindingType, String operation, String request) throws Exception {
		return invoke(component, dataBindingType, operation, request, new RequestContextImpl());
	}

	/**
	 * Invokes as above, with the caller's request context.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public String invoke(MediationComponentImplementation<?, ?, ?, ?, ?, ?, ?, ?> component,
			DataBindingType dataBindingType, String operation, String request, RequestContextImpl requestContext) throws Exception {
		BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		Element requestElement = parse(request);
		Object parts;
		if (dataBindingType == DataBindingType.DATABINDING_DOM) {
			parts = new Element[] { requestElement };
			requestContext.setCallback(new MediationGenericReplyCallbackInterfaceElementForService() {
				public void invoke(CallbackContext callbackContext, Element[] reply) {
					replyContexts.add(callbackContext);
					received.add(describe(callbackContext, reply));
				}
				public void onException(ServiceRuntimeException exception) {
					received.add("undeclared fault: " + exception.getMessage());
				}
				public void onCompletion(RequestContext completed) {
					received.add("completed");
				}
			});
		} else {
			parts = new XiNode[] { XiNode.wrap(requestElement) };
			requestContext.setCallback(new MediationGenericReplyCallbackInterfaceXiNodeForService() {
				public void invoke(CallbackContext callbackContext, XiNode[] reply) {
					replyContexts.add(callbackContext);
					received.add(describe(callbackContext, toElements(reply)));
				}
				public void onException(ServiceRuntimeException exception) {
					received.add("undeclared fault: " + exception.getMessage());
				}
				public void onCompletion(RequestContext completed) {
					received.add("completed");
				}
			});
		}
		for (ComponentServiceMetadata metadata : component.createServiceMetadata(SERVICE)) {
			if (metadata.getBusinessInterface().getSimpleName().contains(
					dataBindingType == DataBindingType.DATABINDING_DOM ? "Element" : "XiNode")) {
				((GenericBusinessInterface) metadata.getServiceImplementation()).invoke(new QName(NS, operation),
						requestContext, parts);
			}
		}
		String answer = received.poll(10, TimeUnit.SECONDS);
		return answer == null ? "no answer" : answer;
	}

	static String describe(CallbackContext callbackContext, Element[] reply) {
		StringBuilder text = new StringBuilder(callbackContext.isFault() ? "fault " + callbackContext.getFaultName() : "reply");
		text.append(":");
		for (Element part : reply) {
			text.append(" ").append(serialize(part));
		}
		return text.toString();
	}

	static Element[] toElements(XiNode[] parts) {
		Element[] elements = new Element[parts.length];
		for (int i = 0; i < parts.length; i++) {
			elements[i] = (Element) parts[i].getNode();
		}
		return elements;
	}

	public static Element parse(String xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document document = factory.newDocumentBuilder().parse(new org.xml.sax.InputSource(new StringReader(xml)));
			return document.getDocumentElement();
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static String serialize(Element element) {
		return SerializerFactory.create(null).serializeNode(element);
	}

	/**
	 * Arguments: the data binding (dom or xinode), the operation (greet or notify) and the request,
	 * as XML text or the name of a file that holds it, and "validate" to have the component validate
	 * message data. The flow calls the target operation of the same name.
	 */
	public static void main(String[] args) throws Exception {
		DataBindingType dataBindingType = args.length > 0 && args[0].equalsIgnoreCase("xinode")
				? DataBindingType.DATABINDING_XINODE : DataBindingType.DATABINDING_DOM;
		String operation = args.length > 1 ? args[1] : "greet";
		String request = args.length > 2 ? args[2] : "<greet xmlns='" + NS + "'><name>World</name></greet>";
		if (!request.trim().startsWith("<")) {
			request = new String(Files.readAllBytes(new File(request).toPath()), "UTF-8");
		}
		ExampleHost host = new ExampleHost();
		host.addOperation(operation, host.consume(operation));
		MediationComponentImplementation<?, ?, ?, ?, ?, ?, ?, ?> component = host.start(
				args.length > 3 && args[3].equals("validate"), dataBindingType);
		System.out.println(host.invoke(component, dataBindingType, operation, request));
		component.stop();
		component.destroy();
	}
}
