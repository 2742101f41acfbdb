package com.tibco.amsb.core.engine.processor;

/**
 * An object that records whether an asynchronous operation has been executed.
 */
public class MediationPathStatus {
    /**
     * The state of the last executed task is set to -1 indicating that the
     * last task in the path has been executed.
     */
    public static final int LAST_TASK = -1;
    /**
     * async operation value.
     */
    private boolean  mAsyncOperation = false;
    /**
     * Constructor.
     */
    public MediationPathStatus() {
    }
        
    /**
     * Return true if this path includes asynchronous operations.
     *
     * @return true if an asynchronous operation has been executed
     */
    public boolean isAsync() {
        // MediationPath.execute only ever sets this to true, never back. A status object reused
        // across paths keeps reporting async until setAsyncFalse is called.
        return mAsyncOperation;
    }
    
    /**
     * Set asynchronous operation to true.
     */
    public void setAsyncTrue() { 
        mAsyncOperation = true;
    }
    
      /**
     * Set asynchronous operation to false.
     */
    public void setAsyncFalse() {
        mAsyncOperation = false;
    }
}
