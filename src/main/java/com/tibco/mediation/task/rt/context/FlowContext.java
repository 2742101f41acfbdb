package com.tibco.mediation.task.rt.context;

import java.util.List;

/**
 * The mediation flow a task belongs to, within its component.
 */
public interface FlowContext {

	String getComponentName();

	String getComponentNameURI();

	String getFlowName();

	/**
	 * @return the value of a flow property, or null when it has none
	 */
	Object getProperty(String name);

	Iterable<String> getPropertyNames();

	/**
	 * @return the data binding types the flow handles messages in
	 */
	List<DataBindingType> getDataBindingTypes();
}
