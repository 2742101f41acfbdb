package com.tibco.amsb.core.engine.processor;

import com.tibco.amsb.core.engine.EngineLoggerUtil;
import com.tibco.amsb.core.engine.EngineMessageBundle;
import com.tibco.amsb.core.engine.MediationEngineException;
import com.tibco.amsb.core.engine.MediationMessageRedeliveryException;
import com.tibco.amsb.core.engine.flow.manager.MediationTaskWrapper;
import com.tibco.amsb.core.engine.flow.manager.MediationTaskOutputDataError;
import com.tibco.amsb.core.engine.flow.manager.OperationFlow;
import com.tibco.amsb.core.engine.flow.manager.OperationNameKey;
import com.tibco.amsb.core.mediationmodel.MediationPathContext;
import com.tibco.amsb.core.mediationmodel.SendFault;
import com.tibco.mediation.task.rt.fault.TaskFault;
import com.tibco.mediation.task.rt.internal.InternalExchange;
import com.tibco.mediation.task.rt.internal.context.MediationPathType;
import com.tibco.neo.localized.LocalizedMessage;

import java.util.ArrayList;

import org.slf4j.Logger;

/**
 * Mediation Path Container class. Mediation Tasks are contained in Mediation
 * Paths. A Mediation Task Invocation is assigned a Mediation Path like Input
 * Path, Output Path, Target Fault Path , Reply Path, Mediation Fault Path.
 */
public class MediationPath<I, U, N extends I, A extends I, S, T, X> {

	// slf4j Logger
	private Logger mLogger = null;

	// List of Mediation Tasks for this path
	private ArrayList<MediationTaskWrapper<I, U, N, A, S, T, X>> mTaskWrappers;

	// Type of path
	private MediationPathType mPathType = null;

	// If this pass is a pass-through path
	private boolean mPassThrough = true;

	// for target error faultyOperationName
	private OperationNameKey mOperationNameKey = null;

	// Context configuration for this path
	MediationPathContext mContextConfig = null;

	// Class Name
	private static final String CLASS_NAME = "MediationPath"; //$NON-NLS-1$

	/**
	 * 
	 * Path Constructor.
	 * 
	 * @param pathIndicator the type of the path
	 */
	public MediationPath(Logger logger, MediationPathType pathIndicator, OperationNameKey operationNameKey) {
		this.mLogger = logger;
		this.mPathType = pathIndicator;
		this.mOperationNameKey = operationNameKey;
	}


	/**
	 * Return true if this mediation path does not apply any meaningful
	 * operation to the message
	 * 
	 * @return pass-through property
	 */
	public boolean isPassThrough() {
		// When true, execute skips message conversion and clearing of task-contributed data; the
		// flag is derived in setTasks.
		return mPassThrough;
	}

	/**
	 * Get a operationNameKey.
	 * 
	 * @return operationNameKey this instance is attached to
	 */
	public OperationNameKey getOperationNameKey() {
		return mOperationNameKey;
	}

	/**
	 * Executes the path by looping thru all tasks that belong to this path.
	 * 
	 * @param exchange the exchange to be processed
	 * @param mediationPathStatus on return, the status whether Async operation has been executed
	 * 
	 * @throws MediationPathException 
	 * @throws MediationMessageRedeliveryException 
	 */
	public void execute(InternalExchange<I, U, N, A, S, T, X> exchange, MediationPathStatus mediationPathStatus) throws MediationPathException, MediationMessageRedeliveryException, MediationEngineException {		
		// The guard avoids building the content string when trace logging is off. A null mediation
		// message is traced with null content.
		if (mLogger.isTraceEnabled()) {
			String traceMsg = null;
			MediationMessage<I, U, N, A, S, T, X> mediationMsg = exchange.getMediationMessage();
			if (mediationMsg != null) {
				traceMsg = EngineLoggerUtil.createTraceMsg(exchange.getOperationFlow().getOperationContext(), mPathType,
						Thread.currentThread(), getClass(), "execute", //$NON-NLS-1$
						exchange.getMediationMessage().getContentAsString());
			} else {
				traceMsg = EngineLoggerUtil.createTraceMsg(exchange.getOperationFlow().getOperationContext(), mPathType,
						Thread.currentThread(), getClass(), "execute", null); //$NON-NLS-1$
			}
			mLogger.trace(traceMsg);
		}
		// The exchange is switched to this path before conversion and task execution, so both run
		// against this path type.
		exchange.switchMediationPath(mPathType);

		// Convert mm if this is not a pass-through path and no task of this path has been executed yet
		if ((mPassThrough == false) && (exchange.getLastExecutedTaskIndex() == MediationPathStatus.LAST_TASK)) {
			// for input-path convert with no operationName
			if(MediationPathType.INPUT_PATH == mPathType) {
				exchange.convertMediationMessageForInputPath(this);
				exchange.clearTaskContributedData();
			} else if(MediationPathType.OUTPUT_PATH == mPathType) {

				// for target error faultyOperationName
				exchange.convertMediationMessageForOutputPath(this, mOperationNameKey);
				exchange.clearTaskContributedData();
			} else if(MediationPathType.TARGET_FAULT_PATH == mPathType) {
				// for target error faultyOperationName
				exchange.convertMediationMessageForTargetFaultPath(this, mOperationNameKey);
				exchange.clearTaskContributedData();
			} else if(MediationPathType.TARGET_CATCH_ALL_FAULT_PATH == mPathType) {
				// for target error faultyOperationName
				exchange.convertMediationMessageForTargetFaultPath(this, mOperationNameKey);
				exchange.clearTaskContributedData();
			} else if(MediationPathType.MEDIATION_FAULT_PATH == mPathType) {
				exchange.clearTaskContributedData();
			} else if(MediationPathType.MEDIATION_CATCH_ALL_FAULT_PATH == mPathType) {
				exchange.clearTaskContributedData();
			} else if(MediationPathType.REPLY_PATH == mPathType) {
				exchange.clearTaskContributedData();
			} 			
		}	

		// Execute Tasks in this path
		MediationTaskWrapper<I, U, N, A, S, T, X> taskWrapper = null;
		boolean pathCompleted = true;
		try {
			exchange.setLastExecutedMediationPath(mPathType);
			// The loop resumes after the last executed task. On a fresh entry -1 gives 0; after
			// async task 2 it restarts at 3, so the async task is not run twice.
			for (int i = exchange.getLastExecutedTaskIndex() + 1; i < mTaskWrappers.size(); i++) {
				taskWrapper = mTaskWrappers.get(i);
				// The index is recorded before running the task, so after an async break or an
				// exception it points at the task just invoked.
				exchange.setLastExecutedTaskIndex(i);
				taskWrapper.executeMediationTask(exchange);
				// Once a task is invoked asynchronously, the remaining tasks wait for a later call
				// to execute. The index keeps that task's position for the resume.
				if (taskWrapper.isAsyncInvoke()) { 
					// defer the rest of task execution, exit out the loop
					pathCompleted = false;
					mediationPathStatus.setAsyncTrue();
					break;
				} // if task async				
			} // for task loop			

			// Resetting to LAST_TASK lets the next entry into a path start at task 0 and run its
			// conversion step.
			if (pathCompleted) {
				exchange.setLastExecutedTaskIndex(MediationPathStatus.LAST_TASK);
			}
		} catch (final MediationPathTransferException exp) {				
			// throw an exception to hosting engine to handle this exception
			throw new MediationPathException(exp);
			
		} catch (final MediationMessageRedeliveryException exp) {
				//throw the MediationMessageRedeliveryException 
				throw exp;
		
		} catch (final TaskFault exp) {
			// Building the message throws MediationEngineException for an unrecognised path type.
			// That exception then leaves execute in place of the MediationPathException.
			final LocalizedMessage errMsg = createLocalizedLogMessage(taskWrapper.getMediationTaskName(), exchange, exp);
			mLogger.error("", errMsg, exp); //$NON-NLS-1$
			throw new MediationPathException(errMsg.getMessage(),exp);
		
		} catch (final MediationTaskOutputDataError exp) {
			// throw an exception to hosting engine to handle this exception
			throw new MediationPathException(exp);

		} catch (final Throwable exp) {
			// Every other failure, including Errors, is logged with its localized text and
			// wrapped.
			final LocalizedMessage errMsg = createLocalizedLogMessage(taskWrapper.getMediationTaskName(), exchange, exp);
			mLogger.error("", errMsg, exp); //$NON-NLS-1$
			throw new MediationPathException(errMsg.getMessage(),exp);			
		}
	}

	/**
	 * Picks the message key and arguments from the exchange's current path type. The first
	 * argument is always the failing exception's class name, the second the task name.
	 */
	private LocalizedMessage createLocalizedLogMessage(String taskName, InternalExchange<I, U, N, A, S, T, X> exchange, Throwable logExp) throws MediationEngineException {
		Object[] largs = null;
		LocalizedMessage errMsg = null;
		MediationPathType pathType = exchange.getMediationPathType();
		if (MediationPathType.INPUT_PATH == pathType) {
			largs = new Object[]{logExp.getClass().getName(), taskName,
					EngineLoggerUtil.getMediationPathName(pathType),
					exchange.getOperationFlow().getServiceInterfaceName(),
					exchange.getOperationFlow().getMediationOperationName(),
					exchange.getOperationFlow().getMediationComponentNameURI()};
			errMsg = new LocalizedMessage(
					EngineMessageBundle.ME_TASK_RUNTIME_INPUT_PATH_ERROR,
					largs);


				
		} else if (MediationPathType.INPUT_POST_ROUTING_PATH == pathType) {
			// Post-routing input errors add the current rule case to the input-path arguments and
			// use the sub-path message.
			largs = new Object[]{logExp.getClass().getName(), taskName,
					EngineLoggerUtil.getMediationPathName(pathType),
					exchange.getOperationFlow().getServiceInterfaceName(),
					exchange.getOperationFlow().getMediationOperationName(),
					exchange.getOperationFlow().getMediationComponentNameURI(), exchange.getCurrentRuleCase()};
			errMsg = new LocalizedMessage(
					EngineMessageBundle.ME_TASK_RUNTIME_INPUT_SUB_PATH_ERROR,
					largs);				
		
		} 

		else if (MediationPathType.OUTPUT_PATH == pathType) {
			// Output and target-fault messages show TOKEN_NOT_APPLICABLE when the current rule
			// case is OperationFlow.defaultCaseRule. Unlike the input messages, they use the
			// component name rather than its URI.
			String ruleCase = EngineLoggerUtil.TOKEN_NOT_APPLICABLE;
			if(OperationFlow.defaultCaseRule != exchange.getCurrentRuleCase()) {
				ruleCase = exchange.getCurrentRuleCase();
			}
			largs = new Object[]{logExp.getClass().getName(), taskName,
					EngineLoggerUtil.getMediationPathName(pathType),
					exchange.getOperationFlow().getServiceInterfaceName(),
					exchange.getOperationFlow().getMediationOperationName(),
					exchange.getOperationFlow().getMediationComponentName(), ruleCase};
			errMsg = new LocalizedMessage(
					EngineMessageBundle.ME_TASK_RUNTIME_OUTPUT_PATH_ERROR,
					largs);
		} else if (MediationPathType.REPLY_PATH == pathType) {
			largs = new Object[]{logExp.getClass().getName(), taskName,
					EngineLoggerUtil.getMediationPathName(pathType),
					exchange.getOperationFlow().getServiceInterfaceName(),
					exchange.getOperationFlow().getMediationOperationName(),
					exchange.getOperationFlow().getMediationComponentName()};
			errMsg = new LocalizedMessage(
					EngineMessageBundle.ME_TASK_RUNTIME_REPLY_PATH_ERROR,
					largs);
		} else if (MediationPathType.TARGET_FAULT_PATH == pathType || MediationPathType.TARGET_CATCH_ALL_FAULT_PATH == pathType) {

			String ruleCase = EngineLoggerUtil.TOKEN_NOT_APPLICABLE;
			if(OperationFlow.defaultCaseRule != exchange.getCurrentRuleCase()) {
				ruleCase = exchange.getCurrentRuleCase();
			}
			largs = new Object[]{logExp.getClass().getName(), taskName,
					EngineLoggerUtil.getMediationPathName(pathType),
					exchange.getOperationFlow().getServiceInterfaceName(),
					exchange.getOperationFlow().getMediationOperationName(),
					exchange.getOperationFlow().getMediationComponentName(), ruleCase};
			errMsg = new LocalizedMessage(
					EngineMessageBundle.ME_TASK_RUNTIME_TARGET_FAULT_PATH_ERROR,
					largs);
				
		} else if (MediationPathType.MEDIATION_FAULT_PATH == pathType || MediationPathType.MEDIATION_CATCH_ALL_FAULT_PATH == pathType) {			
			largs = new Object[]{logExp.getClass().getName(), taskName,
					EngineLoggerUtil.getMediationPathName(pathType),
					exchange.getOperationFlow().getServiceInterfaceName(),
					exchange.getOperationFlow().getMediationOperationName(),
					exchange.getOperationFlow().getMediationComponentName()};
			errMsg = new LocalizedMessage(
					EngineMessageBundle.ME_TASK_RUNTIME_MEDIATION_FAULT_PATH_ERROR,
					largs);
		} else { 

			// An unrecognised path type is logged and escalated as MediationEngineException
			// instead of yielding a message.
			largs = new Object[]{pathType};
			errMsg = new LocalizedMessage(
					EngineMessageBundle.ME_ENGINE_RUNTIME_INVALID_MEDIATION_PATH_TYPE,
					largs);
			mLogger.error("", errMsg); //$NON-NLS-1$
			throw new MediationEngineException(errMsg.getMessage()); 
		}
		return errMsg;
	}

	/**
	 * Set list of tasks belonging to this path
	 * 
	 * @param taskList set of MediationTaskWrapper
	 */
	public void setTasks(ArrayList<MediationTaskWrapper<I, U, N, A, S, T, X>> taskList) {
		// The caller's list is stored as given. Later changes to it are seen by execute, but
		// pass-through is not recomputed.
		mTaskWrappers = taskList;

		// mPassThrough starts true and is only ever cleared here, so an empty list, or a path type
		// not listed below, leaves the path pass-through. Calling setTasks again never restores
		// true.
		if ((MediationPathType.INPUT_PATH == mPathType) || (MediationPathType.INPUT_POST_ROUTING_PATH == mPathType)) {
			// Set pass through to false if (1) there are more than 1 task in input path, 
			// or (2) the only task is NOT the TargetOperationMediationTaskRT
			if (mTaskWrappers.size() > 1) {
				mPassThrough = false;
			} else if (mTaskWrappers.size() == 1) {
				MediationTaskWrapper<I, U, N, A, S, T, X> mediationTaskWrapper = mTaskWrappers.get(0);
				if (!"TargetOperationMediationTaskRT".equals(mediationTaskWrapper.getMediationTaskName())) { //$NON-NLS-1$
					mPassThrough = false;
				}
			}
		} else if (MediationPathType.OUTPUT_PATH == mPathType) {
			// Any task at all on output or reply paths makes them non pass-through.
			if (mTaskWrappers.size() > 0) {
				mPassThrough = false;
			}
		} else if (MediationPathType.REPLY_PATH == mPathType) {
			if (mTaskWrappers.size() > 0) {
				mPassThrough = false;
			}
		} else if ((MediationPathType.TARGET_FAULT_PATH == mPathType) || 
				(MediationPathType.TARGET_CATCH_ALL_FAULT_PATH == mPathType)) {
			if (mTaskWrappers.size() > 1) {
				mPassThrough = false;
			} else if (mTaskWrappers.size() == 1) {
				// If the task is not SendFault, we can have only passThrough flag to false for target-error-fault
				MediationTaskWrapper<I, U, N, A, S, T, X> mediationTaskWrapper = mTaskWrappers.get(0);
				// A fault path whose single task is configured as SendFault stays pass-through.
				if (!(mediationTaskWrapper.getMediationTaskConfiguration() instanceof SendFault)) {
					mPassThrough = false; 
				}
			}
		} else if ((MediationPathType.MEDIATION_FAULT_PATH == mPathType) || 
				(MediationPathType.MEDIATION_CATCH_ALL_FAULT_PATH == mPathType)) {
			if (mTaskWrappers.size() > 1) {
				mPassThrough = false;
			} else if (mTaskWrappers.size() == 1) {
				// If the task is not SendFault, we can have only passThrough flag to false for mediation-fault
				MediationTaskWrapper<I, U, N, A, S, T, X> mediationTaskWrapper = mTaskWrappers.get(0);
				if (!(mediationTaskWrapper.getMediationTaskConfiguration() instanceof SendFault)) {
					mPassThrough = false; 
				}
			}
		}
	}

	/**
	 * @return list of tasks belonging to this path
	 */
	public ArrayList<MediationTaskWrapper<I, U, N, A, S, T, X>> getTasks() {
		return mTaskWrappers;
	}

	/**
	 * Get a MediationPathContext.
	 * 
	 * @return mContextConfig ContextConfig for this operation
	 */
	public MediationPathContext getContextConfig() {
		return mContextConfig;
	}

	/**
	 * Set a MediationPathContext.
	 * 
	 * @param contextConfig ContextConfgig for this opearation
	 */
	public void setContextConfig(MediationPathContext contextConfig) {
		this.mContextConfig = contextConfig;
	}

	/**
	 * Returns the MediationPathType of this path
	 * 
	 * @return MediationPathType
	 */
	public MediationPathType getType() {
		return mPathType;
	}

	/**
	 * Override toString().
	 * 
	 * @return string representation
	 */
	@Override
	public String toString() {
		StringBuilder returnVal = new StringBuilder();
		returnVal.append(CLASS_NAME);
		returnVal.append("[Type="); //$NON-NLS-1$
		returnVal.append(mPathType);
		returnVal.append(", Pass-through="); //$NON-NLS-1$
		returnVal.append(mPassThrough);
		returnVal.append(", {Task Sequence="); //$NON-NLS-1$
		// An empty task list yields e.g. "MediationPath[Type=<type>, Pass-through=true, {Task
		// Sequence=}]". setTasks must have been called first.
		for (MediationTaskWrapper<I, U, N, A, S, T, X> task  : mTaskWrappers) {
			returnVal.append(task);
			returnVal.append(",");
			
			
		}
		// drop the trailing separator only when tasks were appended
		if (!mTaskWrappers.isEmpty()) {
			returnVal.deleteCharAt(returnVal.length()-1);
		}
		returnVal.append("}]"); //$NON-NLS-1$
		return returnVal.toString();
	}




}
