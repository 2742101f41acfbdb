/*
 * Stand-in for the host platform's localized message API: a bundle message with its arguments.
 */
package com.tibco.neo.localized;

/**
 * A bundle message together with the arguments to format it with.
 */
public class LocalizedMessage {

	private final BundleMessage mMessage;

	private final Object[] mArgs;

	public LocalizedMessage(BundleMessage message, Object... args) {
		mMessage = message;
		mArgs = args;
	}

	/**
	 * @return the message text with its arguments
	 */
	public String getMessage() {
		return mMessage.format(mArgs);
	}
}
