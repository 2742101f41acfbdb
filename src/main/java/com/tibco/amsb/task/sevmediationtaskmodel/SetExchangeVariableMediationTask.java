package com.tibco.amsb.task.sevmediationtaskmodel;

import com.tibco.amsb.core.mediationextmodel.MediationTask;

/**
 * The model of a task that sets an exchange variable; it has no output data.
 */
public interface SetExchangeVariableMediationTask extends MediationTask {
}
