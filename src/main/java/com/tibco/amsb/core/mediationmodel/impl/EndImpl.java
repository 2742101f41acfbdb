/*
 * Adds the end type to the task fields inherited from MediationTaskImpl.
 */
package com.tibco.amsb.core.mediationmodel.impl;

import com.tibco.amsb.core.mediationextmodel.impl.MediationTaskImpl;
import com.tibco.amsb.core.mediationmodel.End;

/**
 * Plain implementation of {@link End}.
 */
public class EndImpl extends MediationTaskImpl implements End {

	/**
	 * Defaults to normal; the setter stores any string without checking it against the allowed
	 * values.
	 */
	protected String mEndType = "normal";

	public String getEndType() {
		return mEndType;
	}

	public void setEndType(String value) {
		mEndType = value;
	}
}
