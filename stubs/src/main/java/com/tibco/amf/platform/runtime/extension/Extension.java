/*
 * Stand-in for the host platform's extension API: marks a class as an extension that the host
 * may load.
 */
package com.tibco.amf.platform.runtime.extension;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Extension {
}
