package com.tibco.mediation.task.rt;

/**
 * The exchange as a task sees it.
 */
public interface Exchange<N> {

	/**
	 * @return the current message data of the exchange
	 */
	N getMessageData();
}
