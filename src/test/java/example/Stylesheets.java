package example;

import com.tibco.amsb.core.engine.MediationComponentImplementation;
import com.tibco.amsb.core.engine.databinding.MediationGenericBusinessInterfaceElementForReference;
import com.tibco.amsb.core.engine.extensions.task.MediationTaskExtensionCache;
import com.tibco.amsb.core.mediation.model.report.MediationReportUtils;
import com.tibco.amsb.core.mediationextmodel.MediationTask;
import com.tibco.amsb.core.mediationextmodel.impl.MediationTaskImpl;
import com.tibco.amsb.core.mediationmodel.TargetEndpoint;
import com.tibco.amsb.core.querymodel.Query;
import com.tibco.amsb.core.querymodel.QuerymodelFactory;
import com.tibco.amsb.core.task.model.report.impl.MediationTaskReportImpl;
import com.tibco.amsb.core.taskdescriptormodel.MediationTaskExtensionConfiguration;
import com.tibco.amsb.core.taskdescriptormodel.TaskdescriptormodelFactory;
import com.tibco.mediation.task.rt.Exchange;
import com.tibco.mediation.task.rt.Task;
import com.tibco.mediation.task.rt.context.DataBindingType;

import java.util.function.ToIntFunction;

/**
 * For the tests: the tasks of a flow built in code, with input stylesheets written as the body of
 * their one template, and task extensions registered as a host registers them.
 */
public class Stylesheets {

	public static final DataBindingType[] BINDINGS = { DataBindingType.DATABINDING_DOM, DataBindingType.DATABINDING_XINODE };

	/**
	 * Names the task and, unless template is null, gives it an input stylesheet whose template is
	 * template. The prefix h stands for urn:example:hello; the exchange's parameters MessageData,
	 * MediationFlowProperties and MediationFlowContext, and those named, are declared.
	 */
	public static <M extends MediationTask> M task(M task, String name, String template, String... parameters) {
		task.setName(name);
		if (template != null) {
			StringBuilder stylesheet = new StringBuilder("<xsl:stylesheet version='2.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'"
					+ " xmlns:h='urn:example:hello' exclude-result-prefixes='h'><xsl:param name='MessageData'/>"
					+ "<xsl:param name='MediationFlowProperties'/><xsl:param name='MediationFlowContext'/>");
			for (String parameter : parameters) {
				stylesheet.append("<xsl:param name='").append(parameter).append("'/>");
			}
			stylesheet.append("<xsl:template match='/'>").append(template).append("</xsl:template></xsl:stylesheet>");
			Query query = QuerymodelFactory.eINSTANCE.createQuery();
			query.setValue(stylesheet.toString());
			task.setInputDataBinding(query);
		}
		return task;
	}

	/** A task extension that shapes data: its input, as its stylesheet computes it, replaces the message. */
	public static class ShapeTask extends MediationTaskImpl {
	}

	public static class ShapeTaskRT extends Task<Object, Object, Object, Object, Object, Object, Object> {
		public void init() {
		}

		public void destroy() {
		}

		public Object execute(Object input, Exchange<Object> exchange) {
			return input;
		}
	}

	static {
		register(ShapeTask.class, ShapeTaskRT.class, task -> 1);
	}

	/**
	 * Registers a task extension as a host registers one, with a report whose output type mode
	 * outputTypeMode gives for the task.
	 */
	public static void register(Class<?> taskClass, Class<?> runtimeClass, ToIntFunction<MediationTask> outputTypeMode) {
		MediationTaskExtensionConfiguration extension = TaskdescriptormodelFactory.eINSTANCE.createMediationTaskExtensionConfiguration();
		extension.setMediationTaskClass(taskClass.getName());
		extension.setRuntimeClass(runtimeClass.getName());
		MediationTaskExtensionCache.getInstance().addToCache(MediationComponentImplementation.TASK_EXTENSION_POINT, new ExampleHost().context, extension);
		MediationReportUtils.addMediationTaskReportFactory(taskClass.getName(), task -> {
			MediationTaskReportImpl report = new MediationTaskReportImpl();
			report.setOutputTypeMode(outputTypeMode.applyAsInt(task));
			return report;
		});
	}

	/** @return a shaping task whose stylesheet's template is template */
	public static ShapeTask shape(String template) {
		return task(new ShapeTask(), "Shape", template);
	}

	/**
	 * Does the host's part of a start in the DOM binding, as ExampleHost.start does, with target
	 * in place of the example's target service behind every reference.
	 */
	public static MediationComponentImplementation<?, ?, ?, ?, ?, ?, ?, ?> start(ExampleHost host, boolean validateMessageData,
			MediationGenericBusinessInterfaceElementForReference target) throws Exception {
		MediationComponentImplementation<?, ?, ?, ?, ?, ?, ?, ?> component = new MediationComponentImplementation<Object, Object, Object, Object, Object, Object, Object, Object>(
				host.context, validateMessageData, DataBindingType.DATABINDING_DOM);
		for (TargetEndpoint endpoint : host.flow.getTargetEndpoints()) {
			String referenceName = endpoint.getAbstractTarget().getName();
			host.context.setReferenceInterface(referenceName, endpoint.getAbstractTarget().getInterface());
			component.createReferenceMetadata(referenceName);
			host.context.setService(MediationGenericBusinessInterfaceElementForReference.class, referenceName, target);
		}
		component.init();
		component.start();
		return component;
	}
}
