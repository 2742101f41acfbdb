// Stand-in for the XiNode data model library: a schema sequence type.
package com.tibco.xml.schema;

public interface SmSequenceType {
}
