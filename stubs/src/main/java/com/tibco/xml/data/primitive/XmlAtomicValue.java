// Stand-in for the XiNode data model library: an atomic value.
package com.tibco.xml.data.primitive;

public interface XmlAtomicValue extends XmlItem {
}
