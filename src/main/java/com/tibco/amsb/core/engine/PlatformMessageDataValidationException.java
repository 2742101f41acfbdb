/*
 * Checked exception that adds nothing to Exception: each of its four constructors passes any
 * message and cause straight to the matching superclass constructor.
 */
package com.tibco.amsb.core.engine;

public class PlatformMessageDataValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    public PlatformMessageDataValidationException() {
        super();
    }

    public PlatformMessageDataValidationException(String message, Throwable cause) {
        super(message, cause);
    }

    public PlatformMessageDataValidationException(String message) {
        super(message);
    }

    public PlatformMessageDataValidationException(Throwable cause) {
        super(cause);
    }

}
