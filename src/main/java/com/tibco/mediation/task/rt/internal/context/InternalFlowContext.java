/*
 * Extends FlowContext with flow-level data typed by data binding. Flow properties and custom XPath
 * function groups are looked up per DataBindingType, while getAllCustomXPathFunctionGroups returns
 * those groups keyed by DataBindingType.
 */
package com.tibco.mediation.task.rt.internal.context;

import com.tibco.amf.platform.runtime.extension.context.ComponentContext;
import com.tibco.mediation.task.rt.context.DataBindingType;
import com.tibco.mediation.task.rt.context.FlowContext;
import com.tibco.xml.cxf.runtime.impl.CustomXPathFunctionGroup;

import java.util.Map;
import java.util.Set;

public interface InternalFlowContext<I, U, N extends I, A extends I, S, T, X> extends FlowContext {

	ComponentContext getComponentContext();

	N getFlowPropertiesNode(DataBindingType dataBindingType);

	String getFlowNamespace();

	Set<CustomXPathFunctionGroup<I, U, N, A, S, T, X>> getCustomXPathFunctionGroups(
	        DataBindingType dataBindingType);

	Map<DataBindingType, Set<CustomXPathFunctionGroup<I, U, N, A, S, T, X>>> getAllCustomXPathFunctionGroups();

	boolean validateMessageData();

}
