package com.tibco.amsb.core.mediationmodel;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The catches of a fault flow and its catch-all.
 */
public interface FaultFlow extends EObject {

	EList<Catch> getCatch();

	CatchAll getCatchAll();

	void setCatchAll(CatchAll value);
}
