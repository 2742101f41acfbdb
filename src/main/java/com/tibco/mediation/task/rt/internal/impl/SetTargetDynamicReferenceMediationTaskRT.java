/*
 * Prepares the transformers and settings a set-dynamic-reference task needs for a target
 * interface. init reads the task configuration, builds an outbound context key from the target
 * interface and the current operation name, sets input-mode flags, derives an endpoint-reference
 * node name, and compiles the input binding stylesheet once per data binding type.
 * setPatternVariableStyleSheet then finds the pattern stylesheet on the matching target endpoint
 * and compiles a second map per binding type, checking it when variables mode is on. The class is
 * abstract and its fields are protected for subclasses.
 */
package com.tibco.mediation.task.rt.internal.impl;

import com.tibco.amsb.core.common.EprUtil;
import com.tibco.amsb.core.componentType.TargetInterface;
import com.tibco.amsb.core.engine.EngineMessageBundle;
import com.tibco.amsb.core.engine.internal.OutboundContextKey;
import com.tibco.amsb.core.mediationmodel.TargetEndpoint;
import com.tibco.amsb.core.querymodel.Query;
import com.tibco.amsb.rt.common.transform.Transformer;
import com.tibco.amsb.rt.common.transform.TransformerFactory;
import com.tibco.amsb.task.sdrmediationtaskmodel.SetDynamicReferenceMediationTask;
import com.tibco.amsb.task.sdrmediationtaskmodel.util.SDRmodelHelper;
import com.tibco.mediation.task.rt.context.DataBindingType;
import com.tibco.mediation.task.rt.fault.TaskLifeCycleFault;
import com.tibco.mediation.task.rt.internal.InternalMediationTaskRT;
import com.tibco.xml.cxf.runtime.impl.CustomXPathFunctionGroup;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class SetTargetDynamicReferenceMediationTaskRT<I, U, N extends I, A extends I, S, T, X> extends  InternalMediationTaskRT<I, U, N, A, S, T, X> {
	
	/**
	 * Set by init in variables input mode; it makes setPatternVariableStyleSheet require pattern
	 * transformers, so init must run first.
	 */
	protected boolean mUsePatternVar = false;
	
	/**
	 * Set by init when the input mode equals the WS-Addressing endpoint-reference mode constant.
	 */
	protected boolean mUseEPR = false;
	
	protected OutboundContextKey mOutboundCtxKey = null;
		
	/**
	 * Null until setPatternVariableStyleSheet finds a pattern stylesheet, then one transformer per
	 * data binding type.
	 */
	protected Map<DataBindingType, Transformer<I,U,N,A,S,T,X>> mTransformerPatternVarMap = null;
	
	protected Map<DataBindingType, Transformer<I,U,N,A,S,T,X>> mTransformerInLineSchemaMap = null;
	
	/**
	 * Node name generated by EprUtil from the target interface name.
	 */
	protected String mKey;
	
	
	public void init() throws TaskLifeCycleFault {

		super.init();
		
		// Any failure, including a wrong configuration type in the cast, is wrapped in
		// TaskLifeCycleFault, and fields already set stay set.
		try {	
	        SetDynamicReferenceMediationTask config = (SetDynamicReferenceMediationTask)getContext().getTaskConfiguration();
	        
	        String opName = mInternalTaskContext.getPathContext().getOperationContext().getOperationName();
	        TargetInterface targetInterface = config.getTargetInterface();

	        mOutboundCtxKey = new OutboundContextKey(targetInterface, opName);
	        // A null input mode throws here, and the catch below wraps it.
	        if (config.getInputMode().equals(SDRmodelHelper.INPUT_MODE_WSA_EPR)) {
	        	mUseEPR = true;
	        }
	        if (config.getInputMode().equals(SDRmodelHelper.INPUT_MODE_VARIABLES)) {
	        	mUsePatternVar = true;
	        }
	        
	        mKey = EprUtil.generateEPRNodeName(config.getTargetInterface().getName());
	        
	        Query query = config.getInputDataBinding();
	        String styleSheetInlineSchema = query.getValue();
	        
	        // One transformer per binding type from the same stylesheet; a binding type listed
	        // twice is simply replaced.
	        List<DataBindingType> dataBindingTypes = getContext().getPathContext().getOperationContext().getFlowContext().getDataBindingTypes();
	        
	        mTransformerInLineSchemaMap = new HashMap<DataBindingType, Transformer<I,U,N,A,S,T,X>>();
	        Iterator<DataBindingType> dataBindingTypesIterator = dataBindingTypes.iterator();
	        while (dataBindingTypesIterator.hasNext()) {
	        	DataBindingType dataBindingType = dataBindingTypesIterator.next();
	        	
	        	// Custom XPath function groups differ by binding type, so each transformer is
	        	// compiled with its own set.
	        	Set<CustomXPathFunctionGroup<I, U, N, A, S, T, X>> functionGroupSet = mInternalTaskContext.getPathContext().getOperationContext().getFlowContext().getCustomXPathFunctionGroups(dataBindingType);
	            Transformer<I,U,N,A,S,T,X> transformerInLineSchema = TransformerFactory.create(getContext().getXMLProcessingContext(dataBindingType), functionGroupSet, styleSheetInlineSchema, getLogger());
	            mTransformerInLineSchemaMap.put(dataBindingType, transformerInLineSchema);
	        }

		}catch (Throwable exp) {
			throw new TaskLifeCycleFault(exp);
		}
        		
        
	}  //init()

	public void destroy() throws TaskLifeCycleFault {
	} //destroy()
	
	
	/**
	 * Expects init to have run so mUsePatternVar is set; errors while building are wrapped in
	 * TaskLifeCycleFault.
	 */
	public void setPatternVariableStyleSheet( List<TargetEndpoint> targetEndpointList) throws Exception{
		
		String patternVarStyleSheet = null;
 
		SetDynamicReferenceMediationTask config = (SetDynamicReferenceMediationTask)getContext().getTaskConfiguration();
		String sdrEndpointName = config.getTargetInterface().getName();
		
		
	
		try {
			Iterator<TargetEndpoint> targetEndpointListIter = targetEndpointList.iterator();
			// Stops at the first endpoint whose abstract target has the task's interface name, is
			// wired by implementation and has a dynamic reference config; later matches are
			// ignored.
			while (  targetEndpointListIter.hasNext() && patternVarStyleSheet == null) {
				TargetEndpoint  targetEndpointCfg = targetEndpointListIter.next();
				String targetEndpointName = targetEndpointCfg.getAbstractTarget().getName();
				if (targetEndpointName.equals(sdrEndpointName)  && targetEndpointCfg.getAbstractTarget().isWiredByImpl()&& targetEndpointCfg.getDynamicReferenceConfig()!= null ) {
					Query query = targetEndpointCfg.getDynamicReferenceConfig().getEprPattern();
					patternVarStyleSheet = query.getValue();
				}
			}
			
			// With no matching endpoint the map is left as it was, null if never built, which the
			// variables-mode check below treats as a failure.
			if (patternVarStyleSheet != null) {
				List<DataBindingType> dataBindingTypes = getContext().getPathContext().getOperationContext().getFlowContext().getDataBindingTypes();
				
				// Each successful call replaces the previous map instead of adding to it.
				mTransformerPatternVarMap = new HashMap<DataBindingType, Transformer<I,U,N,A,S,T,X>>();
				Iterator<DataBindingType> dataBindingTypesIterator = dataBindingTypes.iterator();
				while (dataBindingTypesIterator.hasNext()) {
					DataBindingType dataBindingType = dataBindingTypesIterator.next();
					Set<CustomXPathFunctionGroup<I, U, N, A, S, T, X>> functionGroupSet = mInternalTaskContext.getPathContext().getOperationContext().getFlowContext().getCustomXPathFunctionGroups(dataBindingType);

					Transformer<I,U,N,A,S,T,X> transformerPatternVar = TransformerFactory.create(getContext().getXMLProcessingContext(dataBindingType), functionGroupSet, patternVarStyleSheet, getLogger());
					mTransformerPatternVarMap.put(dataBindingType, transformerPatternVar);
				}
		        
			}
		}catch (Throwable exp) {
			throw new TaskLifeCycleFault(exp);
		}
		
		// In variables input mode every data binding type needs a pattern-variable transformer; no
		// pattern, or a null transformer, fails the task with a message naming the task, path type,
		// interface, operation and component.
		if (mUsePatternVar == true) {
			// An empty data binding list yields an empty but non-null map, which passes this check
			// because the loop finds no null transformer.
			boolean notEnabled = (mTransformerPatternVarMap == null);
			Collection<Transformer<I,U,N,A,S,T,X>> transformerPatternVarColl = notEnabled
					? Collections.<Transformer<I,U,N,A,S,T,X>>emptyList() : mTransformerPatternVarMap.values();
			Iterator<Transformer<I,U,N,A,S,T,X>> transformerPatternVarIterator = transformerPatternVarColl.iterator();
			while (transformerPatternVarIterator.hasNext()) {
				if (transformerPatternVarIterator.next() == null) {
					notEnabled = true;
					break;
				}
			}
		    if ( notEnabled ) { 
		    	
		    	Object[] formatArgs = {
						getContext().getTaskConfiguration().getName(),
						getContext().getPathContext().getType().toString(),
						getContext().getPathContext().getOperationContext().getInterfaceName(),
						getContext().getPathContext().getOperationContext().getOperationName(),
						getContext().getPathContext().getOperationContext().getFlowContext().getComponentNameURI()
				};
				// The five arguments go in the order task name, path type, interface, operation
				// and component URI.
				String expMsg = EngineMessageBundle.FM_FLOW_SDR_TASK_PATTERN_VAR_ERROR.format(formatArgs);
				throw new TaskLifeCycleFault(expMsg);	

		    }
		}		
		
	}

}
