package com.tibco.amsb.platform.content.handler;

/**
 * Thrown when the content the platform hands over is not a usable message.
 */
public class IllegalPlatformMessageException extends Exception {

	private static final long serialVersionUID = 1L;

	public IllegalPlatformMessageException(String message) {
		super(message);
	}
}
