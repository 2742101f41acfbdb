// Stand-in for the XiNode data model library: an item of a sequence, a node or an atomic value.
package com.tibco.xml.data.primitive;

public interface XmlItem {
}
