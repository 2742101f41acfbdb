package com.tibco.amsb.core.mediation.model.report;

import com.tibco.amsb.core.mediationextmodel.MediationTask;
import com.tibco.amsb.core.task.model.report.MediationTaskReportFactory;

import java.util.Hashtable;

/**
 * Process-wide registry of task report factories, keyed like the task extensions by the class name
 * of the task configuration objects.
 */
public class MediationReportUtils {

	private static final Hashtable<String, MediationTaskReportFactory> mReportFactories =
			new Hashtable<String, MediationTaskReportFactory>();

	private MediationReportUtils() {
	}

	/**
	 * Registers the report factory for the task configurations of the named class, replacing an
	 * earlier one.
	 */
	public static void addMediationTaskReportFactory(String mediationTaskClass, MediationTaskReportFactory factory) {
		mReportFactories.put(mediationTaskClass, factory);
	}

	/**
	 * @return the report factory registered for the class of the task configuration, or null
	 */
	public static MediationTaskReportFactory getMediationTaskReportFactory(MediationTask mediationTask) {
		return mReportFactories.get(mediationTask.getClass().getName());
	}
}
