/*
 * Stand-in for the host platform's localized message API: fills a class's message fields from
 * its resource bundle.
 */
package com.tibco.neo.localized;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Base of the classes that hold localized messages as static {@link BundleMessage} fields.
 */
public class MessageBundle {

	/**
	 * Sets every static BundleMessage field of the class from the ResourceBundle named by the
	 * class's BUNDLE_NAME constant; the key is the field name. A field without an entry stays
	 * null.
	 */
	public static void initializeMessages(Class<?> cls) {
		try {
			String bundleName = (String) cls.getField("BUNDLE_NAME").get(null);
			ResourceBundle bundle = ResourceBundle.getBundle(bundleName, Locale.getDefault(), cls.getClassLoader());
			for (Field field : cls.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) && !Modifier.isFinal(mod)
						&& field.getType() == BundleMessage.class && bundle.containsKey(field.getName())) {
					field.setAccessible(true);
					field.set(null, new BundleMessage(field.getName(), bundle.getString(field.getName())));
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot initialize messages of " + cls.getName(), e);
		}
	}
}
