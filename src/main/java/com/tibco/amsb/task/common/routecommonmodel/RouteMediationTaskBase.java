package com.tibco.amsb.task.common.routecommonmodel;

import com.tibco.amsb.core.mediationextmodel.MediationTask;

/**
 * The base of the routing task models; a routing task has no output data.
 */
public interface RouteMediationTaskBase extends MediationTask {
}
