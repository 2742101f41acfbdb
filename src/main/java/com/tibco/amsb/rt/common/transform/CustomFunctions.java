/*
 * Registers the public methods of custom function group objects as Saxon extension functions.
 * register reflects over each group's object and, for each method that typesOf can map, registers
 * a wrapper built by function. On a call, the wrapper converts the atomic arguments to the
 * parameter types, invokes the method on the group object and turns its result into an atomic
 * value or the empty sequence.
 */
package com.tibco.amsb.rt.common.transform;

import com.tibco.xml.cxf.runtime.impl.CustomXPathFunctionGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Set;

import net.sf.saxon.Configuration;
import net.sf.saxon.s9api.ExtensionFunction;
import net.sf.saxon.s9api.ItemType;
import net.sf.saxon.s9api.OccurrenceIndicator;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.SequenceType;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmEmptySequence;
import net.sf.saxon.s9api.XdmValue;

/**
 * Makes the public methods of custom XPath function groups callable from stylesheets, each as a
 * function named by the group's namespace and the method's name. Methods whose parameters are
 * strings, booleans, integers or doubles are taken; a result of those types (or none) is returned.
 */
class CustomFunctions {

	/**
	 * A null set registers nothing. The Processor wraps the given configuration, so functions
	 * registered through it belong to that configuration and to the stylesheets it compiles.
	 */
	static void register(Configuration configuration, Set<? extends CustomXPathFunctionGroup<?, ?, ?, ?, ?, ?, ?>> groups) {
		if (groups == null) {
			return;
		}
		Processor processor = new Processor(configuration);
		for (CustomXPathFunctionGroup<?, ?, ?, ?, ?, ?, ?> group : groups) {
			Object functions = group.getFunctionGroup();
			// getMethods also lists inherited public methods, so Object's are excluded; a method
			// with any unmapped parameter, e.g. a List, is skipped because typesOf returns null
			// for it.
			for (Method method : functions.getClass().getMethods()) {
				if (method.getDeclaringClass() != Object.class && Modifier.isPublic(method.getModifiers())
						&& typesOf(method) != null) {
					processor.registerExtensionFunction(function(group.getNamespace(), functions, method));
				}
			}
		}
	}

	private static ExtensionFunction function(final String namespace, final Object functions, final Method method) {
		return new ExtensionFunction() {
			public QName getName() {
				return new QName(namespace, method.getName());
			}

			public SequenceType getResultType() {
				return SequenceType.makeSequenceType(ItemType.ANY_ATOMIC_VALUE, OccurrenceIndicator.ZERO_OR_ONE);
			}

			public SequenceType[] getArgumentTypes() {
				return typesOf(method);
			}

			public XdmValue call(XdmValue[] arguments) throws SaxonApiException {
				Class<?>[] parameterTypes = method.getParameterTypes();
				Object[] values = new Object[arguments.length];
				for (int i = 0; i < arguments.length; i++) {
					// getArgumentTypes declares each argument as exactly one item, so itemAt(0) is
					// the whole argument.
					XdmAtomicValue argument = (XdmAtomicValue) arguments[i].itemAt(0);
					Class<?> type = parameterTypes[i];
					if (type == String.class) {
						values[i] = argument.getStringValue();
					} else if (type == boolean.class || type == Boolean.class) {
						values[i] = argument.getBooleanValue();
					} else if (type == int.class || type == Integer.class) {
						// The long is cast to int, keeping only its low 32 bits: 4294967297
						// arrives as 1.
						values[i] = (int) argument.getLongValue();
					} else if (type == long.class || type == Long.class) {
						values[i] = argument.getLongValue();
					} else {
						// Only double or Double is left here, as typesOf admits no other type.
						values[i] = argument.getDoubleValue();
					}
				}
				Object result;
				try {
					result = method.invoke(functions, values);
				} catch (IllegalAccessException e) {
					throw new SaxonApiException(e);
				} catch (InvocationTargetException e) {
					// Unwraps the method's own exception so the error carries it rather than the
					// reflection wrapper.
					throw new SaxonApiException(e.getCause());
				}
				// Null, as from any void method, becomes the empty sequence that the zero-or-one
				// result type allows; Integer and Long give integers, other numbers give doubles
				// (a Float 1.5 gives 1.5), and anything else gives its string.
				if (result == null) {
					return XdmEmptySequence.getInstance();
				} else if (result instanceof Boolean) {
					return new XdmAtomicValue((Boolean) result);
				} else if (result instanceof Integer || result instanceof Long) {
					return new XdmAtomicValue(((Number) result).longValue());
				} else if (result instanceof Number) {
					return new XdmAtomicValue(((Number) result).doubleValue());
				}
				return new XdmAtomicValue(result.toString());
			}
		};
	}

	/** The argument types of the method, or null when a parameter has no XPath counterpart here. */
	private static SequenceType[] typesOf(Method method) {
		Class<?>[] parameterTypes = method.getParameterTypes();
		SequenceType[] types = new SequenceType[parameterTypes.length];
		// A method with no parameters yields an empty array, not null, so it is registered as a
		// zero-argument function; the first unmapped parameter ends the scan with null.
		for (int i = 0; i < parameterTypes.length; i++) {
			Class<?> type = parameterTypes[i];
			ItemType itemType;
			if (type == String.class) {
				itemType = ItemType.STRING;
			} else if (type == boolean.class || type == Boolean.class) {
				itemType = ItemType.BOOLEAN;
			} else if (type == int.class || type == Integer.class || type == long.class || type == Long.class) {
				itemType = ItemType.INTEGER;
			} else if (type == double.class || type == Double.class) {
				itemType = ItemType.DOUBLE;
			} else {
				return null;
			}
			types[i] = SequenceType.makeSequenceType(itemType, OccurrenceIndicator.ONE);
		}
		return types;
	}
}
