/*
 * Stand-in for the Eclipse WST WSDL model (org.eclipse.wst.wsdl), which no registry serves:
 * an operation over the wsdl4j operation it was read into.
 */
package org.eclipse.wst.wsdl.impl;

import java.util.List;
import java.util.Map;

import javax.wsdl.Fault;
import javax.wsdl.Input;
import javax.wsdl.OperationType;
import javax.wsdl.Output;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.xml.namespace.QName;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.wst.wsdl.Operation;
import org.w3c.dom.Element;

/**
 * Delegates every javax.wsdl.Operation member to the wsdl4j operation.
 */
public class OperationImpl extends MinimalEObjectImpl.Container implements Operation {

	private static final long serialVersionUID = 1L;

	private final javax.wsdl.Operation mOperation;

	public OperationImpl(javax.wsdl.Operation operation) {
		mOperation = operation;
	}

	/**
	 * @return the wsdl4j operation behind this one
	 */
	public javax.wsdl.Operation getWSDLOperation() {
		return mOperation;
	}

	/**
	 * Every setter here only writes the wrapped wsdl4j operation and sends no EMF notification,
	 * unlike the WST class, whose generated setters notify attached adapters.
	 */
	public void setName(String name) { mOperation.setName(name); }
	public String getName() { return mOperation.getName(); }
	public void setInput(Input input) { mOperation.setInput(input); }
	public Input getInput() { return mOperation.getInput(); }
	public void setOutput(Output output) { mOperation.setOutput(output); }
	public Output getOutput() { return mOperation.getOutput(); }
	public void addFault(Fault fault) { mOperation.addFault(fault); }
	public Fault getFault(String name) { return mOperation.getFault(name); }
	public Fault removeFault(String name) { return mOperation.removeFault(name); }
	@SuppressWarnings("rawtypes")
	public Map getFaults() { return mOperation.getFaults(); }
	public void setStyle(OperationType style) { mOperation.setStyle(style); }
	public OperationType getStyle() { return mOperation.getStyle(); }
	@SuppressWarnings("rawtypes")
	public void setParameterOrdering(List parameterOrder) { mOperation.setParameterOrdering(parameterOrder); }
	@SuppressWarnings("rawtypes")
	public List getParameterOrdering() { return mOperation.getParameterOrdering(); }
	public void setUndefined(boolean isUndefined) { mOperation.setUndefined(isUndefined); }
	public boolean isUndefined() { return mOperation.isUndefined(); }
	public void setDocumentationElement(Element docEl) { mOperation.setDocumentationElement(docEl); }
	public Element getDocumentationElement() { return mOperation.getDocumentationElement(); }
	public void addExtensibilityElement(ExtensibilityElement extElement) { mOperation.addExtensibilityElement(extElement); }
	public ExtensibilityElement removeExtensibilityElement(ExtensibilityElement extElement) { return mOperation.removeExtensibilityElement(extElement); }
	@SuppressWarnings("rawtypes")
	public List getExtensibilityElements() { return mOperation.getExtensibilityElements(); }
	public void setExtensionAttribute(QName name, Object value) { mOperation.setExtensionAttribute(name, value); }
	public Object getExtensionAttribute(QName name) { return mOperation.getExtensionAttribute(name); }
	@SuppressWarnings("rawtypes")
	public Map getExtensionAttributes() { return mOperation.getExtensionAttributes(); }
	@SuppressWarnings("rawtypes")
	public List getNativeAttributeNames() { return mOperation.getNativeAttributeNames(); }

	@Override
	public String toString() {
		return mOperation.toString();
	}
}
