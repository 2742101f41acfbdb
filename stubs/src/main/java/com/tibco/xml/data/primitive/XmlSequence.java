// Stand-in for the XiNode data model library: a sequence of items.
package com.tibco.xml.data.primitive;

public interface XmlSequence {
}
