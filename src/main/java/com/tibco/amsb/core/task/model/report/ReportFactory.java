package com.tibco.amsb.core.task.model.report;

import com.tibco.amsb.core.task.model.report.impl.MediationTaskReportImpl;

/**
 * Creates the objects of the task report model.
 */
public class ReportFactory {

	/** The factory instance. */
	public static final ReportFactory eINSTANCE = new ReportFactory();

	protected ReportFactory() {
	}

	public MediationTaskReport createMediationTaskReport() {
		return new MediationTaskReportImpl();
	}
}
