package com.tibco.amsb.core.mediationmodel;

import com.tibco.amsb.core.mediationextmodel.MediationTask;

/**
 * A target (and task) that ends a path.
 */
public interface End extends Target, MediationTask {

	/** One of "normal" (the default), "redeliver", "stop_redeliver", "signalException". */
	String getEndType();

	void setEndType(String value);
}
