/*
 * Holds one mediation context parameter as plain fields. Type, name and direction are set through
 * setters, while the operation-name and direction-parameter lists are created once and handed out
 * live, so callers fill them by adding to the returned list.
 */
package com.tibco.amsb.core.componentType.impl;

import com.tibco.amf.sca.model.extensionpoints.ContextDirection;
import com.tibco.amsb.core.componentType.MediationContextParameter;

import javax.xml.namespace.QName;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Plain implementation of {@link MediationContextParameter}.
 */
public class MediationContextParameterImpl extends MinimalEObjectImpl.Container implements MediationContextParameter {

	/**
	 * Null until setType is called; there is no default type.
	 */
	protected QName mType;

	protected String mName;

	protected ContextDirection mDirection;

	/**
	 * Final and returned as is by getOperationNames, so changes made through the returned list are
	 * changes to this parameter.
	 */
	protected final EList<String> mOperationNames = new BasicEList<String>();

	protected final EList<String> mDirectionParameters = new BasicEList<String>();

	public QName getType() {
		return mType;
	}

	public void setType(QName value) {
		mType = value;
	}

	public String getName() {
		return mName;
	}

	public void setName(String value) {
		mName = value;
	}

	public ContextDirection getDirection() {
		return mDirection;
	}

	public void setDirection(ContextDirection value) {
		mDirection = value;
	}

	public EList<String> getOperationNames() {
		return mOperationNames;
	}

	public EList<String> getDirectionParameters() {
		return mDirectionParameters;
	}
}
