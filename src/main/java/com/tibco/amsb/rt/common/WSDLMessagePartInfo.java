package com.tibco.amsb.rt.common;

import java.util.List;

import javax.wsdl.Message;
import javax.wsdl.Part;
import javax.xml.namespace.QName;

/**
 * One part of a WSDL message: its name, whether it is declared by type (true) or by element
 * (false), and the name of that type or element.
 */
public class WSDLMessagePartInfo {

	public String partName;

	public boolean isType;

	/** The part's element name, or its type name when isType is true. */
	public QName elementOrTypeName;

	/**
	 * The parts of a message in the order the WSDL declares them, which is the order the part
	 * nodes of a message follow.
	 */
	public static WSDLMessagePartInfo[] getWSDLMessagePartInfo(Message message) {
		List<?> parts = message.getOrderedParts(null);
		WSDLMessagePartInfo[] partsInfo = new WSDLMessagePartInfo[parts.size()];
		for (int i = 0; i < partsInfo.length; i++) {
			Part part = (Part) parts.get(i);
			WSDLMessagePartInfo info = new WSDLMessagePartInfo();
			info.partName = part.getName();
			info.isType = part.getElementName() == null;
			info.elementOrTypeName = info.isType ? part.getTypeName() : part.getElementName();
			partsInfo[i] = info;
		}
		return partsInfo;
	}
}
