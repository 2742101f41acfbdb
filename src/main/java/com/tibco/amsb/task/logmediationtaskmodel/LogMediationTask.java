package com.tibco.amsb.task.logmediationtaskmodel;

import com.tibco.amsb.core.mediationextmodel.MediationTask;

/**
 * The model of a logging task; it has no output data.
 */
public interface LogMediationTask extends MediationTask {
}
