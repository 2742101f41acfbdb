/*
 * Reads header values from an untyped map as strings, ints or longs, first turning any stored
 * object into text with toString.
 */
package com.tibco.amsb.core.engine.context;

import java.util.Map;

public class PropertyUtil {

	// *************************************************************************
	// static helper method: uses -1 sentinel value
	// if property value is not found in headers, or not well formed
	// *************************************************************************
	public static int getHeaderIntValue(Map headerMap, String headerName) {
		String headerValue = getHeaderStringValue(headerMap, headerName);
		// A stored value of "-1" also returns -1, so a caller cannot tell it apart from a missing
		// header.
		if (headerValue == null) {
			return -1;
		}

		try {
			// Text such as "12abc", or "3000000000", which overflows int, raises
			// NumberFormatException and falls through to -1.
			return Integer.parseInt(headerValue);
		} catch (NumberFormatException nfe) {
		}
		return -1;
	}

	public static long getHeaderLongValue(Map headerMap, String headerName) {
		String headerValue = getHeaderStringValue(headerMap, headerName);
		if (headerValue == null) {
			return -1;
		}
		try {
			return Long.parseLong(headerValue);
		} catch (NumberFormatException nfe) {
		}
		return -1;
	}

	/**
	 * A null map or a missing key gives null; otherwise an Integer 5 becomes "5", which the int
	 * reader parses back to 5.
	 */
	public static String getHeaderStringValue(Map headerMap, String headerName) {
		if (headerMap == null) {
			return null;
		}
		Object headerValue = headerMap.get(headerName);
		if (headerValue == null) {
			return null;
		}
		return headerValue.toString();
	}

}
