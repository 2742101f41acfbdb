package com.tibco.amsb.rt.common.validate;

/**
 * Message data that does not conform to its schema; the message gives the reason.
 */
public class SchemaValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public SchemaValidationException(String message) {
		super(message);
	}
}
