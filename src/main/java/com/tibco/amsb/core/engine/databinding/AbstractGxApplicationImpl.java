package com.tibco.amsb.core.engine.databinding;

import com.tibco.gxml.sa.api.common.util.DefaultResolver;

import org.gxml.sa.GxApplication;
import org.gxml.xdm.Resolver;

/**
 * Base implementation to extend for to realize GxApplication.
 * Supplies the default resolver.
 */
public abstract class AbstractGxApplicationImpl<I,U,N extends I,A extends I,S,T,X>
	implements GxApplication<I,U,N,A,S,T,X> {

	
	/**
	 * Subclasses get DefaultResolver.getInstance() unless they override this; no resolver is kept
	 * per application.
	 */
	@Override
	public Resolver getResolver() {
		return DefaultResolver.getInstance();
	}
}
