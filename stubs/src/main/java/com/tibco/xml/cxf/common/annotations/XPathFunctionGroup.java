/*
 * Stand-in for the host platform's custom XPath function API: marks a class whose public methods are
 * XPath functions, and gives their namespace.
 */
package com.tibco.xml.cxf.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface XPathFunctionGroup {

	/**
	 * @return the namespace URI of the group's functions
	 */
	String namespace();
}
