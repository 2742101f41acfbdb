package com.tibco.amsb.core.common;

import com.tibco.amsb.core.componentType.TargetInterface;

/**
 * Names the dynamic endpoint reference of a target interface: the key under which an exchange
 * keeps the EPR node, also the name of the stylesheet parameter that carries it.
 */
public class EprUtil {

	private static final String EPR_SUFFIX = "_EPR";

	/**
	 * For example the target interface "Orders" gives "Orders_EPR".
	 */
	public static String generateEPRNodeName(String targetInterfaceName) {
		return targetInterfaceName + EPR_SUFFIX;
	}

	/** The same name as for the interface's name. */
	public static String generateEPRNodeName(TargetInterface targetInterface) {
		return generateEPRNodeName(targetInterface.getName());
	}
}
