package com.tibco.amsb.core.mediationmodel;

import com.tibco.amsb.core.mediationextmodel.MediationTask;

/**
 * A target (and task) that answers the caller.
 */
public interface GenerateReply extends Target, MediationTask {
}
