/*
 * Keeps the listeners for one mediation flow and ties them to it. setMediationFlow stores the flow
 * manager and pushes it into every listener in the list, after which the start, stop and destroy
 * methods forward to that manager. setMediationFlow has to be called before any lifecycle method,
 * because the field starts out null.
 */
package com.tibco.amsb.core.engine.databinding;

import com.tibco.amsb.core.engine.flow.manager.MediationFlowManager;

import java.util.List;

import org.slf4j.Logger;

public class MediationListenerHolder<I, U, N extends I, A extends I, S, T, X, M> {
	private MediationFlowManager<I, U, N, A, S, T, X, M> mMediationFlow = null;
	private List<MediationListenerType<I, U, N, A, S, T, X, M>> mMediationListenerList;
	private final Logger mLogger;
	
	public MediationListenerHolder(
		List<MediationListenerType<I, U, N, A, S, T, X, M>> mediationListenerLst, 
		Logger logger)
	{
		mMediationListenerList = mediationListenerLst;
		mLogger = logger;
	}
	
	public List<MediationListenerType<I, U, N, A, S, T, X, M>> getMediationListeners() {
		return mMediationListenerList;
	}
	
	public void setMediationFlow(MediationFlowManager<I, U, N, A, S, T, X, M> mediationFlow) {
		this.mMediationFlow = mediationFlow;
		// The list is the one passed to the constructor. A listener added to it after this loop
		// gets the flow only on a later call.
		for (int i=0; i<mMediationListenerList.size(); i++) {
			MediationListenerType<I, U, N, A, S, T, X, M> mediationListener = mMediationListenerList.get(i);
			mediationListener.setMediationFlow(mMediationFlow);
		}
	}
	
	public void startMediationFlow() throws Exception {
		this.mMediationFlow.start();
	}
	
	public void stopMediationFlow() throws Exception {
		int secondsToWait = 10000;
		this.mMediationFlow.stop(secondsToWait);
	}
	
	public void destroyMediationFlow() throws Exception {
		this.mMediationFlow.destroy();
	}

}
