/*
 * Looks up named shared resource profiles in a map supplied at construction and returns them as
 * JDBC data sources.
 */
package com.tibco.amsb.core.engine.flow.manager;

import java.util.Map;

import javax.sql.DataSource;

public class MediationFlowSharedResourceProfileImpl {

    private Map<String, Object> mSharedResourceProfileMap = null;

    MediationFlowSharedResourceProfileImpl(Map<String, Object> sharedResourceProfileMap) {
        mSharedResourceProfileMap = sharedResourceProfileMap;
    }

	/**
	 * Returns null when the name is absent or its entry is not a DataSource, since the failed cast
	 * is caught.
	 */
	public DataSource getJDBCType(String profileName) {
        DataSource dataSrc = null;
        Object profileObj = mSharedResourceProfileMap.get(profileName);
        if (profileObj != null) {
            try {
            	dataSrc = (DataSource)profileObj;
            }
            catch (ClassCastException e) {
            }
        }
        return dataSrc;
	}

}
