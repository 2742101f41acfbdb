package com.tibco.amsb.core.mediationmodel.impl;

import com.tibco.amsb.core.mediationmodel.MediationPathContext;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Plain implementation of {@link MediationPathContext}.
 */
public class MediationPathContextImpl extends MinimalEObjectImpl.Container implements MediationPathContext {
}
