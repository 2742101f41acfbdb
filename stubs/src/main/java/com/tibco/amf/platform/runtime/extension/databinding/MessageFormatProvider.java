/*
 * Stand-in for the host platform's extension API: tells the host in which form a component takes
 * the messages of an interface.
 */
package com.tibco.amf.platform.runtime.extension.databinding;

/**
 * @param <T> the form of the messages
 */
public interface MessageFormatProvider<T> {
}
