// Stand-in for the generic XML API's name bridge whose symbols are plain Strings.
package com.tibco.gxml.sa.api.common.datatype;

import org.gxml.sa.GxNameBridge;

public class StringNameBridge implements GxNameBridge<String> {

	@Override
	public String symbolize(String value) {
		return value;
	}

	@Override
	public String empty() {
		return "";
	}
}
