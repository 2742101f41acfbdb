package com.tibco.amsb.core.task.model.report;

import com.tibco.amsb.core.mediationextmodel.MediationTask;

/**
 * Gives the report of a task configuration; registered per task configuration class with
 * {@link com.tibco.amsb.core.mediation.model.report.MediationReportUtils}.
 */
public interface MediationTaskReportFactory {

	/**
	 * @return the report of the task, or null when it has none
	 */
	MediationTaskReport createMediationTaskReport(MediationTask mediationTask);
}
