/*
 * Stand-in for the Eclipse WST WSDL model (org.eclipse.wst.wsdl), which no registry serves:
 * a port type over the wsdl4j port type it was read into.
 */
package org.eclipse.wst.wsdl.impl;

import java.util.List;
import java.util.Map;

import javax.wsdl.extensions.ExtensibilityElement;
import javax.xml.namespace.QName;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.wst.wsdl.Operation;
import org.eclipse.wst.wsdl.PortType;
import org.w3c.dom.Element;

/**
 * Delegates the javax.wsdl.PortType members to the wsdl4j port type; its operations are
 * {@link OperationImpl}s over the wsdl4j operations, contained in this port type, so that
 * getOperations(), getOperation(..) and getEOperations() all give the same objects.
 */
public class PortTypeImpl extends MinimalEObjectImpl.Container implements PortType {

	private static final long serialVersionUID = 1L;

	private final javax.wsdl.PortType mPortType;

	/**
	 * This is a plain BasicEList, so adding to it through getEOperations() or getOperations() sets
	 * no container and leaves the wsdl4j port type unchanged. The WST class uses a containment
	 * list, which sets the container; here only addOperation updates both.
	 */
	private final EList<Operation> mOperations = new BasicEList<Operation>();

	public PortTypeImpl(javax.wsdl.PortType portType) {
		mPortType = portType;
		for (Object operation : portType.getOperations()) {
			addEOperation(new OperationImpl((javax.wsdl.Operation) operation));
		}
	}

	private void addEOperation(OperationImpl operation) {
		operation.eBasicSetContainer(this, InternalEObject.EOPPOSITE_FEATURE_BASE, null);
		mOperations.add(operation);
	}

	public EList<Operation> getEOperations() {
		return mOperations;
	}

	@SuppressWarnings("rawtypes")
	public List getOperations() {
		return mOperations;
	}

	public javax.wsdl.Operation getOperation(String name, String inputName, String outputName) {
		return find(mPortType.getOperation(name, inputName, outputName));
	}

	public void addOperation(javax.wsdl.Operation operation) {
		OperationImpl eOperation = operation instanceof OperationImpl ? (OperationImpl) operation
				: new OperationImpl(operation);
		mPortType.addOperation(eOperation.getWSDLOperation());
		addEOperation(eOperation);
	}

	public javax.wsdl.Operation removeOperation(String name, String inputName, String outputName) {
		Operation operation = find(mPortType.removeOperation(name, inputName, outputName));
		mOperations.remove(operation);
		return operation;
	}

	private Operation find(javax.wsdl.Operation wsdlOperation) {
		for (Operation operation : mOperations) {
			if (((OperationImpl) operation).getWSDLOperation() == wsdlOperation) {
				return operation;
			}
		}
		return null;
	}

	public void setQName(QName name) { mPortType.setQName(name); }
	public QName getQName() { return mPortType.getQName(); }
	public void setUndefined(boolean isUndefined) { mPortType.setUndefined(isUndefined); }
	public boolean isUndefined() { return mPortType.isUndefined(); }
	public void setDocumentationElement(Element docEl) { mPortType.setDocumentationElement(docEl); }
	public Element getDocumentationElement() { return mPortType.getDocumentationElement(); }
	public void addExtensibilityElement(ExtensibilityElement extElement) { mPortType.addExtensibilityElement(extElement); }
	public ExtensibilityElement removeExtensibilityElement(ExtensibilityElement extElement) { return mPortType.removeExtensibilityElement(extElement); }
	@SuppressWarnings("rawtypes")
	public List getExtensibilityElements() { return mPortType.getExtensibilityElements(); }
	public void setExtensionAttribute(QName name, Object value) { mPortType.setExtensionAttribute(name, value); }
	public Object getExtensionAttribute(QName name) { return mPortType.getExtensionAttribute(name); }
	@SuppressWarnings("rawtypes")
	public Map getExtensionAttributes() { return mPortType.getExtensionAttributes(); }
	@SuppressWarnings("rawtypes")
	public List getNativeAttributeNames() { return mPortType.getNativeAttributeNames(); }

	@Override
	public String toString() {
		return mPortType.toString();
	}
}
