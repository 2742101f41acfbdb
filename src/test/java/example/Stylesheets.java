package example;

import com.tibco.amsb.core.mediationextmodel.MediationTask;
import com.tibco.amsb.core.querymodel.Query;
import com.tibco.amsb.core.querymodel.QuerymodelFactory;
import com.tibco.mediation.task.rt.context.DataBindingType;

/**
 * For the tests: the tasks of a flow built in code, with input stylesheets written as the body of
 * their one template.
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
}
