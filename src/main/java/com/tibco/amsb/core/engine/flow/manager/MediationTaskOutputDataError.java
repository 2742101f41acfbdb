/*
 * Checked exception that executeMediationTask throws, with the logged localized text, when a Task
 * whose output mode expects data returns null.
 */
package com.tibco.amsb.core.engine.flow.manager;

public class MediationTaskOutputDataError 
    extends Exception {
    
    private static final long serialVersionUID = 1L;

    /**
     * Leaves both message and cause null.
     */
    public MediationTaskOutputDataError() {
    }

    public MediationTaskOutputDataError(String message) {
        super(message);
    }

    public MediationTaskOutputDataError(Throwable cause) {
        super(cause);
    }

    public MediationTaskOutputDataError(String message, Throwable cause) {
        super(message, cause);
    }
}
