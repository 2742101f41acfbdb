package com.tibco.mediation.task.rt.context;

/**
 * The node model of the messages a flow handles.
 */
public enum DataBindingType {

	/** org.w3c.dom nodes */
	DATABINDING_DOM,

	/** XiNode nodes */
	DATABINDING_XINODE
}
