package com.tibco.amsb.core.engine.flow.manager;

import com.tibco.amsb.core.componentType.Property;
import com.tibco.amsb.core.engine.EngineLoggerUtil;
import com.tibco.amsb.core.engine.EngineMessageBundle;
import com.tibco.amsb.core.mediation.model.report.MediationReportUtils;
import com.tibco.amsb.core.mediationextmodel.MediationTask;
import com.tibco.amsb.core.mediationmodel.End;
import com.tibco.amsb.core.mediationmodel.GenerateReply;
import com.tibco.amsb.core.mediationmodel.SendFault;
import com.tibco.amsb.core.mediationmodel.ThrowFault;
import com.tibco.amsb.core.querymodel.Query;
import com.tibco.amsb.core.task.model.report.MediationTaskReport;
import com.tibco.amsb.core.task.model.report.MediationTaskReportFactory;
import com.tibco.amsb.rt.common.transform.Transformer;
import com.tibco.amsb.rt.common.transform.TransformerFactory;
import com.tibco.amsb.task.common.routecommonmodel.RouteMediationTaskBase;
import com.tibco.amsb.task.invokeopmediationtaskmodel.InvokeOperationMediationTask;
import com.tibco.amsb.task.logmediationtaskmodel.LogMediationTask;
import com.tibco.amsb.task.sevmediationtaskmodel.SetExchangeVariableMediationTask;
import com.tibco.mediation.task.rt.Task;
import com.tibco.mediation.task.rt.context.DataBindingType;
import com.tibco.mediation.task.rt.context.TaskContext;
import com.tibco.mediation.task.rt.fault.TaskFault;
import com.tibco.mediation.task.rt.fault.TaskLifeCycleFault;
import com.tibco.mediation.task.rt.internal.InternalExchange;
import com.tibco.mediation.task.rt.internal.InternalMediationTaskRT;
import com.tibco.mediation.task.rt.internal.context.impl.MediationFlowContextImpl;
import com.tibco.mediation.task.rt.internal.context.impl.MediationTaskContextImpl;
import com.tibco.neo.localized.LocalizedMessage;
import com.tibco.xml.cxf.runtime.impl.CustomXPathFunctionGroup;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Wraps a ME Task instance. This class is managed by the Message Engine.
 */
@SuppressWarnings("unchecked")
public class MediationTaskWrapper<I, U, N extends I, A extends I, S, T, X> {
    
    /**
     * Instance of Task.
     */
    private Task<I, U, N, A, S, T, X> mMediationTaskRT = null;

    /**
     * Instance of InternalMediationTaskRT
     */
    private InternalMediationTaskRT<I, U, N, A, S, T, X> mInternalMediationTaskRT = null;

    /**
     * The Output mode for the Task. The Message Engine only sets the
     * Output Message data in the Mediation Message if the Task has registered 
     * reporting objects with the Reporting Interface.
     */
    private MediationTaskOutputDataMode mTaskOutputDataMode = MediationTaskOutputDataMode.NO_OUTPUT_DATA;

    /**
     * Log instance
     */
    private Logger mLogger;
    
    /**
     *  Flag whether the Task is internal or external
     */
    boolean isInternal;

    /**
     * Transformers for a single Task, keyed by data binding type.
     */
    private Map<DataBindingType, Transformer<I, U, N, A, S, T, X>> mTransformerMap;

    /**
     * Task Context
     */
    private TaskContext<I, U, N, A, S, T, X> mTaskContext;
    
    /** Flag indicating whether the Task should be executed asynchronously **/
    private boolean asyncInvoke = false;

    /**
     * Constructor.
     * 
     * @param mediationTaskRT
     *            The instance of Task that is wrapped by this class
     * @param taskContext
     *            The Task context of the wrapped Task instance. This is used to retrieve
     *            additional configuration information as needed by the Message Engine.
     * @param logger
     *            The logger instance.
     */
    public MediationTaskWrapper(Task<I, U, N, A, S, T, X> mediationTaskRT, 
    							  MediationTaskContextImpl<I, U, N, A, S, T, X> taskContext, 
    							  Logger logger) {
    	mLogger = logger;
    	mTaskContext = taskContext;
    	mMediationTaskRT = mediationTaskRT;
    	// Internal Tasks receive the full InternalExchange in execute; external Tasks only see the
    	// public exchange and get their property attributes refreshed during init.
    	if(mediationTaskRT instanceof InternalMediationTaskRT) {
    		mInternalMediationTaskRT = (InternalMediationTaskRT<I, U, N, A, S, T, X>)mediationTaskRT;
    		isInternal = true;
    	}else{
    		isInternal = false;
    	}
        // The mode is fixed here from the configuration and never changes afterwards;
        // executeMediationTask uses it to decide what to do with the Task output and whether a
        // null result is an error.
        setTaskOutputDataMode(taskContext.getTaskConfiguration());
    }
    
    /**
     * Set the value for asynchronous
     */
    public void setAsyncInvoke(){
    	// The flag is one-way; no method in this class clears it again.
    	asyncInvoke = true;
    }
    
    /**
     * Get the value for asynchronous
     */
    public boolean isAsyncInvoke(){
    	return asyncInvoke;
    }
    
    /**
     * A wrapper function to initialize the Task. For external Tasks the
     * property attributes of the Task configuration are updated first.
     * Afterwards a Transformer is created for each data binding type of the
     * flow if the Task has an input data binding.
     * 
     * @throws Exception
     * 
     */
    @SuppressWarnings("unchecked")
	public void initMediationTask() throws Exception {
    	// first update property
    	if (!isInternal) {
    		// This runs before init so the Task already sees property values taken from its
    		// context rather than the values stored in the configuration.
    		updatePropertyAttributes(mMediationTaskRT.getContext());
    	}
        // Call init on the Task
        mMediationTaskRT.init();
        // Initialize and verify the transformers
        List<DataBindingType> dataBindingTypes = mTaskContext
                .getPathContext().getOperationContext().getFlowContext()
                .getDataBindingTypes();
        // There is one pass per data binding type of the flow. A type gets no map entry when the
        // Task has no input binding or the binding has no stylesheet, and execute then passes null
        // input.
        Iterator<DataBindingType> dataBindingTypesIterator = dataBindingTypes
                .iterator();
        // The map is rebuilt on every init, discarding earlier transformers. executeMediationTask
        // reads it without a null check, so init must run first.
        mTransformerMap = new HashMap<DataBindingType, Transformer<I, U, N, A, S, T, X>>();
        while (dataBindingTypesIterator.hasNext()) {
            DataBindingType dataBindingType = dataBindingTypesIterator.next();
            Query query = mTaskContext.getTaskConfiguration()
                    .getInputDataBinding();

            Set<CustomXPathFunctionGroup<I, U, N, A, S, T, X>> functionGroupSet = 
            	(Set<CustomXPathFunctionGroup<I, U, N, A, S, T, X>>)((MediationFlowContextImpl) mTaskContext
                    .getPathContext().getOperationContext().getFlowContext())
                    .getCustomXPathFunctionGroups(dataBindingType);
            if (query != null) {
                String stylesheet = query.getValue();
                try {
                    if (stylesheet != null) {
                        Transformer<I, U, N, A, S, T, X> transformer = 
                        	TransformerFactory.create(mTaskContext.getXMLProcessingContext(dataBindingType), 
                        			  								functionGroupSet, stylesheet, mLogger);
                        mTransformerMap.put(dataBindingType, transformer);
                    }
                }catch (Exception e){
            		// Any creation failure makes init fail with a lifecycle fault. Entries already
            		// added for earlier binding types stay in the map.
            		throw new TaskLifeCycleFault(e);
            	}
            }
        }
    }

    /**
     * A wrapper function to destroy the Task.
     * 
     * @throws Exception
     */
    public void destroyMediationTask() throws Exception {
        mMediationTaskRT.destroy();
    }

    /**
     * An accessor to retrieve the Task name.
     * 
     * @return String
     *            The Task name.
     */
    public String getMediationTaskName() {
        return mTaskContext.getTaskName();
    }
    
    /**
     * An accessor to retrieve the Task configuration.
     * 
     * @return MediationTask
     *            The Task configuration.
     */
    public MediationTask getMediationTaskConfiguration() {
        return mTaskContext.getTaskConfiguration();
    }

    /**
     * This is a wrapper function around the public Task API execute method.
     * If a Transformer is assigned for the data binding type of the exchange,
     * it produces the Task input. The Task is then executed and, depending on
     * the output data mode, its output either replaces the Mediation Message
     * or is added as Task contributed data.
     * 
     * @param exchange
     *            The current exchange
     * @throws TaskFault
     * @throws MediationTaskOutputDataError
     */
    @SuppressWarnings("deprecation")
	public void executeMediationTask(InternalExchange<I, U, N, A, S, T, X> exchange) 
    throws TaskFault, MediationTaskOutputDataError {
    	N taskOutputData = null;
        N input = null;
        // The lookup uses the binding type of the current exchange. With no matching entry, input
        // stays null.
        Transformer<I, U, N, A, S, T, X> transformer = mTransformerMap
                .get(exchange.getMediationListenerContext().getDataBindingType());
        if (transformer != null) {
            try {
                // Transformation errors surface as TaskFault, the same as errors raised by the
                // Task itself.
                input = transformer.execute(exchange.getStandardXSLParameters());
            }catch (Exception e){
            	throw new TaskFault(e);
            }
        }
        if (isInternal) {
        	taskOutputData = mInternalMediationTaskRT.execute(input,  exchange);
        }else {
            try {
                taskOutputData = mMediationTaskRT.execute(input,  exchange.getPublicExchange());
            }catch(ClassCastException cce) {
            	// Check for the cause of the class cast exception
            	String cceMessage = cce.getMessage();
            	// Only casts that mention the XML node model types are logged as a data binding
            	// mismatch. Every ClassCastException is still rethrown as a TaskFault.
            	if (cceMessage.contains("com.tibco.xml.datamodel.nodes.Document") ||
            		cceMessage.contains("org.w3c.dom.Node") ||
            		cceMessage.contains("com.tibco.xml.datamodel.XiNode") )
            	{
            		Object[] largs = new Object[]{cce.getClass().getName(), mTaskContext.getTaskName()};
            		LocalizedMessage errMsg = new LocalizedMessage(EngineMessageBundle.ME_TASK_DATABINDING_ERROR, largs);        
            		mLogger.error("", errMsg);
            	}
            	throw new TaskFault(cce);
            }
        }
        // In NO_OUTPUT_DATA mode the Task output is ignored, even when it is not null.
        if (MediationTaskOutputDataMode.OVERRIDE_MESSAGE_DATA == mTaskOutputDataMode) {
        	// A Task configured to replace the message must return data. A null result is logged
        	// and thrown so the Mediation Message is never set to null.
        	if(taskOutputData == null) {
        		Object[] largs = new Object[]{
        				mTaskContext.getTaskName(),
        				EngineLoggerUtil.getMediationPathName(exchange.getMediationPathType()),
        				exchange.getOperationFlow().getServiceInterfaceName(),
        				exchange.getOperationFlow().getMediationOperationName(),
        				exchange.getOperationFlow().getMediationComponentNameURI()
        		};
        		LocalizedMessage errMsg = new LocalizedMessage(EngineMessageBundle.ME_TASK_RUNTIME_OUTPUT_DATA_ERROR, largs);        
        		mLogger.error("", errMsg);
         	throw new MediationTaskOutputDataError(errMsg.getMessage());
       	}
        	exchange.setMediationMessage(taskOutputData);
        } else if(MediationTaskOutputDataMode.ADD_DATA == mTaskOutputDataMode) {
        	// Contributed data must not be null either, so this case is reported the same way as
        	// in override mode.
        	if(taskOutputData == null) {
        		Object[] largs = new Object[]{
        				mTaskContext.getTaskName(),
        				EngineLoggerUtil.getMediationPathName(exchange.getMediationPathType()),
        				exchange.getOperationFlow().getServiceInterfaceName(),
        				exchange.getOperationFlow().getMediationOperationName(),
        				exchange.getOperationFlow().getMediationComponentName()
        		};
        		LocalizedMessage errMsg = new LocalizedMessage(EngineMessageBundle.ME_TASK_RUNTIME_OUTPUT_DATA_ERROR, largs);        
        		mLogger.error("", errMsg);
        		throw new MediationTaskOutputDataError(errMsg.getMessage());
        	}
            // The data is stored under the Task name, next to the Mediation Message, which is left
            // unchanged.
            exchange.setTaskContributedData(mTaskContext.getTaskName(), taskOutputData);            
        }
    }
    
    /**
     * Copies context property values into the Property objects of the configuration. Only
     * no-argument methods declared on the concrete configuration class that return Property are
     * used; inherited ones are not seen. A property with no value in the context keeps its
     * configured value.
     */
    private void updatePropertyAttributes(TaskContext<I, U, N, A, S, T, X> taskContext) {
    	MediationTask task = taskContext.getTaskConfiguration();
    	Method[] methods = task.getClass().getDeclaredMethods();
    	for(Method method : methods) {
    		Class<?> returnType = method.getReturnType();
    		if(returnType != null) {
    			String returnTypeName = returnType.getCanonicalName();
    			if(returnTypeName != null) {
    				// Return types are matched by canonical name, not by class identity.
    				if(returnTypeName.equals(Property.class.getCanonicalName())) {
    					try {
    						Property prop = (Property) method.invoke(task);
    						String name = prop.getName();
    						Object value = taskContext.getProperty(name);
    						if(value != null) {
    							// Context values of any type are stored in their toString form.
    							prop.setSimpleValue(value.toString());    							    						
    						}
    					} catch(Exception e) {
    		    	    	// A failure on one property is printed, and the remaining methods are
    		    	    	// still processed.
    		    	    	e.printStackTrace();
    					}
    				}
    			}
    		}
    	}
    }
    
    /**
     * Set the message output mode for the Task. The Engine will only 
     * set output data if the Task has a report with an output type.
     * 
     * @param mediationTaskCfg
     *            The configuration of the corresponding Mediation Task.
     */

	private void setTaskOutputDataMode(MediationTask mediationTaskCfg) {

        // Default to NO_OUTPUT_DATA
        mTaskOutputDataMode = MediationTaskOutputDataMode.NO_OUTPUT_DATA;
        
        // These Tasks do NOT have output data
        if (mediationTaskCfg instanceof SendFault ||
        	mediationTaskCfg instanceof ThrowFault ||
        	mediationTaskCfg instanceof LogMediationTask ||
        	mediationTaskCfg instanceof RouteMediationTaskBase ||
        	mediationTaskCfg instanceof GenerateReply ||
        	mediationTaskCfg instanceof End || 
        	mediationTaskCfg instanceof SetExchangeVariableMediationTask ||
        	mediationTaskCfg instanceof InvokeOperationMediationTask) {
        	// These Task types never get output data, whatever their report says.
        	mTaskOutputDataMode = MediationTaskOutputDataMode.NO_OUTPUT_DATA;
        } else {
            // The mode depends on the report configuration of the Task
        	MediationTaskReportFactory taskReportFactory = 
        		MediationReportUtils.getMediationTaskReportFactory(mediationTaskCfg);
        	if (taskReportFactory != null) {
        		MediationTaskReport taskReport = 
        			taskReportFactory.createMediationTaskReport(mediationTaskCfg);
        		// A missing factory, a missing report, or an output type mode of 0 all leave the
        		// mode at NO_OUTPUT_DATA.
        		if (taskReport != null &&
                	taskReport.getOutputTypeMode() != 0) {
        			// Contributing data adds the output under the Task name instead of replacing
        			// the message.
        			if(mediationTaskCfg.isContributeData()) {
        				mTaskOutputDataMode = MediationTaskOutputDataMode.ADD_DATA;
                	} else {
                		mTaskOutputDataMode = MediationTaskOutputDataMode.OVERRIDE_MESSAGE_DATA;
                	}
        		}
        	}
        }
    }

    @Override
    public String toString() {
        // For example, this gives "MediationTaskWrapper(Name=Log1, Mode=NO_OUTPUT_DATA)".
        StringBuilder returnVal = new StringBuilder();
        returnVal.append("MediationTaskWrapper");
        returnVal.append("(Name=");
        returnVal.append(getMediationTaskName());
        returnVal.append(", Mode=");
        returnVal.append(mTaskOutputDataMode);
        returnVal.append(")");
        return returnVal.toString();
    }

}
