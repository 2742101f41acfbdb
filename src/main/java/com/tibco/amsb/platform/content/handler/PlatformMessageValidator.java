package com.tibco.amsb.platform.content.handler;

/**
 * Checks the content of a platform message before it becomes a mediation message: it has parts,
 * and none of them is missing.
 */
public class PlatformMessageValidator {

	/**
	 * Callers check only messages that declare at least one part, so a null or empty content is
	 * refused, as is a null part node.
	 */
	public static <N> void validate(N[] content) throws IllegalPlatformMessageException {
		if (content == null) {
			throw new IllegalPlatformMessageException("The message content is null");
		}
		if (content.length == 0) {
			throw new IllegalPlatformMessageException("The message content has no parts");
		}
		for (int i = 0; i < content.length; i++) {
			if (content[i] == null) {
				throw new IllegalPlatformMessageException("The message part " + (i + 1) + " of " + content.length + " is null");
			}
		}
	}
}
