/*
 * Holds a string key naming an operation, optionally qualified by its port type.
 */
package com.tibco.amsb.core.engine.flow.manager;

import javax.wsdl.PortType;

public class OperationNameKey {

    private String mKey = null;
    
    public OperationNameKey(String operationName) {
        mKey = operationName;
    }
    
    public OperationNameKey(PortType portType, String operationName) {
        // Joins namespace URI, port type local name and operation name with no separators, so
        // "urn:a", "P" and "op" give "urn:aPop".
        mKey = new StringBuilder(String.valueOf(portType.getQName().getNamespaceURI())).append(portType.getQName().getLocalPart())
            .append(operationName).toString();
    }
    
    public String getKey() {
        return mKey;
    }

    @Override
    public String toString() {
        return mKey;
    }
}
