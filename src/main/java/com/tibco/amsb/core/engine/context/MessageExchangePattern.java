/*
 * Enumerates message exchange patterns alongside an UNKNOWN constant.
 */
package com.tibco.amsb.core.engine.context;

public enum MessageExchangePattern {
	UNKNOWN,

	IN_ONLY,

	ROBUST_IN_ONLY,

	IN_OUT,

	IN_OPTIONAL_OUT,

	OUT_ONLY,

	ROBUST_OUT_ONLY,

	OUT_IN,

	OUT_OPTIONAL_IN
}
