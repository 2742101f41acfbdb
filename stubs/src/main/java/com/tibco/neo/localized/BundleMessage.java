/*
 * Stand-in for the host platform's localized message API: one message of a resource bundle.
 */
package com.tibco.neo.localized;

import java.text.MessageFormat;

/**
 * A message pattern from a resource bundle, with its key.
 */
public class BundleMessage {

	private final String mKey;

	private final String mPattern;

	BundleMessage(String key, String pattern) {
		mKey = key;
		mPattern = pattern;
	}

	/**
	 * @return the pattern with {0}, {1}… replaced by the arguments, as java.text.MessageFormat does
	 */
	public String format(Object... args) {
		return MessageFormat.format(mPattern, args);
	}

	/**
	 * @return the message key
	 */
	@Override
	public String toString() {
		return mKey;
	}
}
