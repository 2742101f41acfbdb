// Stand-in for the generic XML API: the failure its operations report.
package org.gxml.sa;

public class GxException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public GxException(String message, Throwable cause) {
		super(message, cause);
	}
}
