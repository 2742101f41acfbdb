/*
 * Holds the state of one mediation exchange: the current mediation message, the request context,
 * the current path type, the rule case, the exchange variable, task-contributed data, dynamic
 * reference EPRs, and per-exchange transformers and validators. A platform message comes in
 * through setRequestMessageFromPlatform or setResponseMessageFromPlatform. A
 * convertMediationMessageFor* method then prepares it for a path, and a getPlatformMessageFor*
 * method turns it back into a platform holder. Each setter that changes message data, the exchange
 * variable, task data or a dynamic EPR also updates the inner StandardXSLParameter, so
 * getStandardXSLParameters returns the current values for XSL transforms. Responses and faults
 * from invoke tasks are passed on to the MediationPathProcessor given at construction.
 */
package com.tibco.amsb.core.engine.internal;

import com.tibco.amf.platform.runtime.extension.context.CallbackContext;
import com.tibco.amf.platform.runtime.extension.context.ComponentContext;
import com.tibco.amf.platform.runtime.extension.context.MutableCallbackContext;
import com.tibco.amf.platform.runtime.extension.context.RequestContext;
import com.tibco.amf.platform.runtime.extension.exception.SOAPException;
import com.tibco.amsb.core.engine.EngineMessageBundle;
import com.tibco.amsb.core.engine.MediationEngineException;
import com.tibco.amsb.core.engine.context.ContextParameterUtil;
import com.tibco.amsb.core.engine.context.MediationExchangeImpl;
import com.tibco.amsb.core.engine.context.MessageExchangePattern;
import com.tibco.amsb.core.engine.databinding.MediationListenerContext;
import com.tibco.amsb.core.engine.flow.manager.OperationFlow;
import com.tibco.amsb.core.engine.flow.manager.OperationNameKey;
import com.tibco.amsb.core.engine.processor.MediationMessage;
import com.tibco.amsb.core.engine.processor.MediationMessageImpl;
import com.tibco.amsb.core.engine.processor.MediationMessageState;
import com.tibco.amsb.core.engine.processor.MediationPath;
import com.tibco.amsb.core.engine.processor.MediationPathProcessor;
import com.tibco.amsb.core.engine.processor.MediationPathStatus;
import com.tibco.amsb.platform.content.handler.IllegalPlatformMessageException;
import com.tibco.amsb.platform.content.handler.PlatformMessageValidator;
import com.tibco.amsb.rt.common.WSDLMessagePartInfo;
import com.tibco.amsb.rt.common.serialize.Serializer;
import com.tibco.amsb.rt.common.serialize.SerializerFactory;
import com.tibco.amsb.rt.common.transform.Transformer;
import com.tibco.amsb.rt.common.transform.XSLParameter;
import com.tibco.amsb.rt.common.validate.WsdlMessageValidator;
import com.tibco.amsb.rt.common.validate.XMLValidator;
import com.tibco.mediation.task.rt.context.DataBindingType;
import com.tibco.mediation.task.rt.internal.InternalExchange;
import com.tibco.mediation.task.rt.internal.context.InternalMessageContext;
import com.tibco.mediation.task.rt.internal.context.MediationPathType;
import com.tibco.mediation.task.rt.internal.context.impl.InternalMessageContextImpl;
import com.tibco.neo.localized.LocalizedMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.gxml.sa.GxModel;
import org.gxml.sa.GxProcessingContext;
import org.osoa.sca.ServiceRuntimeException;
import org.slf4j.Logger;

/**
 * 
 * Internal implementation of MediationExchange 
 * Concrete implementation of InternalExchange interface
 */
public class InternalMediationExchangeImpl<I,U,N extends I,A extends I,S,T,X>
	implements InternalExchange<I,U,N,A,S,T,X> {

    /**
     * Read once from hashCode() while the fields are initialised, so the id stays the same for the
     * whole life of the exchange even if later state changes.
     */
    private int mExchangeId = hashCode();
    /**
     * Stays null until a message setter or switchMediationPath(pathType, newMessage) runs; several
     * methods below dereference it without a check, so a message must be set before they are
     * called.
     */
    private MediationMessageImpl<I,U,N,A,S,T,X> mMediationMessage = null;
    /**
     * Set only by setRequestMessageFromPlatform; request holders and the callback contexts for
     * replies and declared faults are created from it.
     */
    RequestContext   mRequestContext = null;
    private MediationPathType mMediationPathType;
    private OperationFlow<I,U,N,A,S,T,X> mOperationFlow = null;
    private String   mCurrentRuleCase = null;
    private N mExchangeVariable;
    protected MessageExchangePattern m_MEP = MessageExchangePattern.UNKNOWN;
    /**
     * A LinkedHashMap keeps task names in the order they first contributed data; putting a name
     * again replaces the value but keeps its original position.
     */
    private LinkedHashMap<String,N> mTaskContributedDataTbl = new LinkedHashMap<String,N>();
    /**
     * Hashtable rejects null keys and values, so setDynamicReferenceEPR throws
     * NullPointerException for a null key or EPR node, and the XSL parameter for it is then never
     * set.
     */
    private Hashtable<String,N> mSetDynamicRefEPRTbl = new Hashtable<String, N>();
    private MediationExchangeImpl<I,U,N,A,S,T,X> mPublicExchange;
    private OperationNameKey mTargetOperationNameKey = null;
    /**
     * Mirrors message data, message context, the exchange variable, task data and EPRs as named
     * XSL parameters; built in the constructor, so it is never null afterwards.
     */
    private StandardXSLParameter mXslParam = null;
    private N mTransformedNode;
    /**
     * Looked up by stylesheet URI; setDynamicStylesheetTransformers swaps in the caller's whole
     * map instead of copying entries into this one.
     */
    private Map<String, Transformer<I,U,N,A,S,T,X>> dynamicStylesheetTransformers = new HashMap<String, Transformer<I,U,N,A,S,T,X>>();
    private XMLValidator<I,U,N,A,S,T,X> dynamicSchemaValidator = null;
    private WsdlMessageValidator<I,U,N,A,S,T,X> mWSDLMessageValidator = null;
    private InternalMediationFlowContextImpl<I,U,N,A,S,T,X> mediationFlowContext = null;
    private ComponentContext mComponentContext = null;
    private GxProcessingContext<I,U,N,A,S,T,X> mProcessingCtx;
    private MediationPathProcessor<I,U,N,A,S,T,X> mPathProcessor;
    /**
     * Starts at MediationPathStatus.LAST_TASK until the path processor records a real task index.
     */
    private int lastExecutedTaskIndex = MediationPathStatus.LAST_TASK;
    private MediationPathType lastExecutedMediationPath;
    private final MediationListenerContext<I,U,N,A,S,T,X> mMediationListenerContext;
    

    /**
     * mOperationFlow must be assigned before isEnableMediationFlowContext is read below, and the
     * flow context must exist before the XSL parameters are built so its node can be passed in.
     * The rule case starts at the flow's default case.
     */
    public InternalMediationExchangeImpl (QName mediationOperationQName, 
                                          OperationFlow<I,U,N,A,S,T,X> operationFlow, 
                                          ComponentContext componentContext, 
                                          MediationPathProcessor<I,U,N,A,S,T,X> pathProcessor, 
                                          GxProcessingContext<I,U,N,A,S,T,X> pcx, 
                                          MediationListenerContext<I,U,N,A,S,T,X> mediationListenerContext)
    {
        mMediationListenerContext = mediationListenerContext;
    	mProcessingCtx = pcx;
        mPathProcessor = pathProcessor;
        mCurrentRuleCase = OperationFlow.defaultCaseRule;
        mOperationFlow = operationFlow;
        mPublicExchange = new MediationExchangeImpl<I,U,N,A,S,T,X> (this);

        // The flow context exists only when the operation flow enables it; otherwise
        // getMediationFlowContextNode and getFlowContextNode return null.
        if (mOperationFlow.isEnableMediationFlowContext ()) {
           mediationFlowContext = new InternalMediationFlowContextImpl<I,U,N,A,S,T,X> (mOperationFlow, mProcessingCtx);
        }
        // Passing null for the flow context node means no "MediationFlowContext" XSL parameter is
        // ever added; the flow properties node is chosen by the listener's data binding type.
        if (mediationFlowContext != null)
           mXslParam = new StandardXSLParameter (operationFlow.getOperationContext().getFlowContext().getFlowPropertiesNode(mediationListenerContext.getDataBindingType()), mediationFlowContext.getMediationFlowContextNode());
        else mXslParam = new StandardXSLParameter (operationFlow.getOperationContext().getFlowContext().getFlowPropertiesNode(mediationListenerContext.getDataBindingType()), null);
        mComponentContext = componentContext;   
    }
    
	/** get Logger */
	public Logger getLogger () {
		return mOperationFlow.getLogger();
	}
    
	/** return ComponentContext */
	public ComponentContext getComponentContext () {return mComponentContext;}
	
	public GxProcessingContext<I,U,N,A,S,T,X> getXMLProcessingContext () { return mProcessingCtx;}
	
	/**
	 * Looks up the target operation's output message QName and part infos for the key, builds the
	 * mediation node from the reply content through the listener context, and wraps it with this
	 * exchange's processing and listener contexts. The first catch reports invalid platform
	 * content with four arguments; the second reports any other throwable with five. Both log and
	 * rethrow as MediationEngineException with the localized text.
	 */
	public MediationMessageImpl<I,U,N,A,S,T,X> platformMessageToTargetOperationOutputMediationMessage 
	   (PlatformResponseMessageHolder<I,U,N,A,S,T,X> replyMessage, OperationNameKey targetOperationOutputMsgKey) 
	   throws MediationEngineException 
    {
        try {
        	QName wsdlMessageQName = mOperationFlow.getTargetOperationOutputMessageQName(targetOperationOutputMsgKey);
        	WSDLMessagePartInfo []wsdlMessagePartsInfo = mOperationFlow.getTargetOperationOutputPartsName(targetOperationOutputMsgKey);
            // With zero WSDL parts the platform content is not validated before conversion.
            if (wsdlMessagePartsInfo.length > 0) {
                PlatformMessageValidator.validate (replyMessage.getContent());  
            }
            N doc = mMediationListenerContext.createMediationMessageFromPlatformMessage (mProcessingCtx, replyMessage.getContent(), wsdlMessageQName, wsdlMessagePartsInfo);
            MediationMessageImpl<I,U,N,A,S,T,X> mediationMessage = new MediationMessageImpl<I,U,N,A,S,T,X> (doc, getXMLProcessingContext(), getMediationListenerContext());
            return mediationMessage;
        }     
        catch (IllegalPlatformMessageException platformMsgExp)
        {
			Object []largs = new Object[4];
			largs[0] = mOperationFlow.getServiceInterfaceName();
			largs[1] = mOperationFlow.getMediationOperationName();
			largs[2] = mOperationFlow.getMediationComponentNameURI();
            largs[3] = platformMsgExp.getMessage();
			LocalizedMessage errMsg = new LocalizedMessage(EngineMessageBundle.ME_ENGINE_INVALID_TARGET_OPERATION_RESPONSE, largs);
			mOperationFlow.getLogger().error("", errMsg, platformMsgExp);
            throw new MediationEngineException (errMsg.getMessage(), platformMsgExp);
        }
        catch (Throwable exp)
        {
			Object []largs = new Object[5];
			largs[0] = exp.getClass().getName();
			largs[1] = targetOperationOutputMsgKey.getKey();
			largs[2] = mOperationFlow.getServiceInterfaceName();
			largs[3] = mOperationFlow.getMediationOperationName();
			largs[4] = mOperationFlow.getMediationComponentNameURI();
			LocalizedMessage errMsg = new LocalizedMessage(EngineMessageBundle.ME_ENGINE_RUNTIME_CDK_TO_TARGET_OPERATION_OUTPUT_MEDIATION_MSG_ERROR, largs);
	        mOperationFlow.getLogger().error("", errMsg, exp);
            throw new MediationEngineException (errMsg.getMessage(), exp);
        }
                
    }

	/**
	 * Returns null when the message has no context; the message itself must already be set.
	 */
	public N getMessageContextNode () {
	    if (mMediationMessage.getMessageContext() != null)
	    	return mMediationMessage.getMessageContext().getIncomingParametersNode();
	    else return null;
	}
	    
	public InternalMessageContext<N> getMessageContext() {
		return mMediationMessage.getMessageContext();
	}
	
	/**
	 * Updates the current message object in place and then feeds the XSL parameter the value read
	 * back from the message, so "MessageData" holds whatever the message stores after setData.
	 */
	public void setMediationMessage(N newMessageData) {
    	mMediationMessage.setData(newMessageData);
        mXslParam.setMessageData(mMediationMessage.getData());
	}
	
	/**
	 * switch mediation message with new message and mediation path.
     */
	public void switchMediationPath (MediationPathType pathType, MediationMessageImpl<I,U,N,A,S,T,X> newMessage) {
	    // Replaces the whole message object, unlike the overload below, which only replaces the
	    // data in the current one.
	    mMediationMessage = newMessage;
	    mXslParam.setMessageData(mMediationMessage.getData());
	    mMediationPathType = pathType;
	}    
	
	/**
	 * switch mediation message with new message and mediation path.
     */
	public void switchMediationPath (MediationPathType pathType, N newMessageData) {
		// Reuses the current message; only REPLY_PATH changes its state (to REPLY_PATH_MESSAGE),
		// and any other path type leaves the state as it was.
		setMediationMessage (newMessageData);
		if (pathType.equals (MediationPathType.REPLY_PATH))
			mMediationMessage.setState(MediationMessageState.REPLY_PATH_MESSAGE);
	    mMediationPathType = pathType;
	}    
	
	/**
	 * switch mediation path.
     */
	public void switchMediationPath (MediationPathType pathType) {
	    mMediationPathType = pathType;
	}    
	
	public MediationMessage<I,U,N,A,S,T,X> getMediationMessage() {
		return mMediationMessage;
	}
	
	public void setTargetOperationNameKey (OperationNameKey key) {
		mTargetOperationNameKey = key;
	}
	
	public OperationNameKey getTargetOperationNameKey () {
		return mTargetOperationNameKey;
	}
	
	/**
	 * Builds the request parts from the child elements of requestData's first child, matching
	 * child i with part info i. A part marked isType is passed as the element itself; otherwise
	 * its first child is passed. For example, children p1 and p2 with parts [isType, element] give
	 * [p1, firstChild(p2)]. There must be no more child elements than part infos, or the array
	 * index throws.
	 */
	public PlatformRequestMessageHolder<I,U,N,A,S,T,X> getPlatformMessageForTargetOperationRequest (N requestData, OperationNameKey operationNameKey)
	{
    	WSDLMessagePartInfo []wsdlMessagePartsInfo = mOperationFlow.getTargetOperationInputPartsName(operationNameKey);
    	
    	GxModel<N,A,S,T> model = mProcessingCtx.getModel();
    	N root = model.getFirstChild(requestData);
    	Iterator<N> iterator = model.getChildElements(root).iterator();
    	int index = 0;
    	List<N> listN = new ArrayList<N>();
    	while (iterator.hasNext())
    	{
    	    N partNode = iterator.next();
    	    if (wsdlMessagePartsInfo[index].isType)
    	    {
    	    	listN.add (index, partNode);
    	    }
    	    else 
    	    {
    	    	N partNodeChild = model.getFirstChild(partNode);
        	    listN.add (index, partNodeChild);
    	    }
    	    index += 1;
    	}
    	// The outgoing request context is a mutable copy created from the stored incoming request
    	// context, so the request message must have been set first.
    	return new PlatformRequestMessageHolder<I,U,N,A,S,T,X> ((N[])listN.toArray(), mComponentContext.createMutableRequestContext(mRequestContext), mProcessingCtx);    	
	}
	
	public void setRequestMessageFromPlatform (N[] message, RequestContext requestContext)
	{
	    // Wraps the raw part nodes together with the request context; the message is not converted
	    // until convertMediationMessageForInputPath runs.
	    mMediationMessage = new MediationMessageImpl<I,U,N,A,S,T,X> (message, requestContext, mProcessingCtx, mMediationListenerContext);
	    mRequestContext = requestContext;
	}
	    
	/** 
	 * Convert original platform message to Mediation Message 
	 */
	public void convertMediationMessageForInputPath (MediationPath<I,U,N,A,S,T,X> path) 
	    throws MediationEngineException {

		if (mMediationMessage != null) {
		    mMediationMessage.convertForInputPath(mOperationFlow, path);
		    mPublicExchange.setMessageContext(mMediationMessage.getMessageContext());
		    mXslParam.setMessageData(mMediationMessage.getData());
		    if (mMediationMessage.getMessageContext() != null && mMediationMessage.getMessageContext().getIncomingParametersNode() != null)
		        mXslParam.setMessageContext(mMediationMessage.getMessageContext().getIncomingParametersNode());
		}
		else throw new MediationEngineException ();
	}
	
	public PlatformRequestMessageHolder<I,U,N,A,S,T,X> getPlatformMessageForTargetOperationRequest (OperationNameKey operationNameKey)
	    throws MediationEngineException
	{
		if (mMediationMessage != null) {
		    // The part infos come from the target operation's input message for the key, and the
		    // current path type is passed so the message can pick its conversion.
		    return mMediationMessage.getPlatformMessageForTargetInvoke(mComponentContext, mOperationFlow.getTargetOperationInputPartsName(operationNameKey), getMediationPathType());
		}
		else throw new MediationEngineException ();
	}
	
	/**
	 * Replaces the message with one built from the response parts and callback context;
	 * mRequestContext is left as it was, so later replies still create callbacks from the original
	 * request.
	 */
	public void setResponseMessageFromPlatform (N[] message, CallbackContext callbackCtx, InternalMessageContextImpl<I,U,N,A,S,T,X> responseMessageContext)
    {
        mMediationMessage = new MediationMessageImpl<I,U,N,A,S,T,X> (message, callbackCtx, responseMessageContext, mProcessingCtx, mMediationListenerContext);
    }

	/** 
	 * Convert original platform response  message to Mediation Message 
     */
	public void convertMediationMessageForOutputPath (MediationPath<I,U,N,A,S,T,X> path, OperationNameKey operationNameKey) 
	    throws MediationEngineException {
		
		if (mMediationMessage != null) {
		    mMediationMessage.convertForOutputPath(mOperationFlow, path, operationNameKey);
		    mPublicExchange.setMessageContext(mMediationMessage.getMessageContext());
		    mXslParam.setMessageData(mMediationMessage.getData());
		    if (mMediationMessage.getMessageContext() != null && mMediationMessage.getMessageContext().getIncomingParametersNode() != null)
                mXslParam.setMessageContext(mMediationMessage.getMessageContext().getIncomingParametersNode());
		}
		else throw new MediationEngineException ();
		
	}
	
    /** 
     * Convert original target service fault message to Mediation Message 
     */

    public void convertMediationMessageForTargetFaultPath (MediationPath<I,U,N,A,S,T,X> path, OperationNameKey operationNameKey)
        throws MediationEngineException {

        if (mMediationMessage != null) {
            mMediationMessage.convertForTargetFaultPath(mOperationFlow, path, operationNameKey);
            mPublicExchange.setMessageContext(mMediationMessage.getMessageContext());
            mXslParam.setMessageData(mMediationMessage.getData());
            if (mMediationMessage.getMessageContext() != null && mMediationMessage.getMessageContext().getIncomingParametersNode() != null)
                mXslParam.setMessageContext(mMediationMessage.getMessageContext().getIncomingParametersNode());
        }
        else throw new MediationEngineException ();
        
    }
	
	/**
	 * Needs both a message and a request context, since the reply's callback context is created
	 * from the request context; without either it throws a bare ServiceRuntimeException. The
	 * mediation operation's output part infos shape the reply.
	 */
	public PlatformResponseMessageHolder<I,U,N,A,S,T,X> getPlatformMessageForMediationOperationReply ()
	   throws ServiceRuntimeException 
	{
		if (mMediationMessage == null) 
			throw new ServiceRuntimeException ();
		if (mRequestContext == null)
			throw new ServiceRuntimeException ();
		MutableCallbackContext callbackCtx = mRequestContext.createCallbackContext();
		return mMediationMessage.getPlatformMessageForMediationReply(mComponentContext, callbackCtx, mOperationFlow.getMediationOperationOutputPartsName(), getMediationPathType());
	}
	
	/**
	 * Has the same preconditions as the reply path; the operation flow is passed whole so the
	 * message can find the declared fault definition.
	 */
	public PlatformResponseMessageHolder<I,U,N,A,S,T,X> getPlatformMessageForMediationDeclaredFault ()
	    throws ServiceRuntimeException 
	{
		if (mMediationMessage == null) 
			throw new ServiceRuntimeException ();
		if (mRequestContext == null)
			throw new ServiceRuntimeException ();
		MutableCallbackContext callbackCtx = mRequestContext.createCallbackContext();
		return mMediationMessage.getPlatformMessageForMediationDeclaredFault(mComponentContext, callbackCtx, mOperationFlow, getMediationPathType());	
	}
	
	/**
	 * Builds the exception and returns it without throwing; with no message the returned exception
	 * carries no detail.
	 */
	public ServiceRuntimeException getPlatformExceptionForMediationUnDeclaredFault ()
	{
		if (mMediationMessage == null) 
			return new ServiceRuntimeException ();
		
	    String mediationOperationName = getOperationFlow().getMediationOperationName();
	    // The key pairs a null first value with the mediation operation name to select the
	    // outbound parameters for the undeclared fault.
	    OutboundContextKey ctxKey = new OutboundContextKey (null, mediationOperationName);
	    
	    SOAPException attrHolder = null; 
	    // Without a message context attrHolder stays null, and the message builds the exception
	    // without context attributes.
	    if (getMessageContext() != null)
	        attrHolder = ContextParameterUtil.getUndeclaredFaultContextParameters(mProcessingCtx, getMessageContext().getOutboundParametersNode(ctxKey), 
	            getOperationFlow().getContextParameterConfigurations(), getOperationFlow().getMediationOperationName());
	   
	    return mMediationMessage.getPlatformExceptionForMediationUndeclaredFault(attrHolder, mMediationPathType);
	}
	    
	public RequestContext getRequestContext () {
	    return mRequestContext;
	}
	    
	/**
	 * Exchange Id, taken from the hash code of this exchange
	 */

	public int getId () {
	    return mExchangeId;
	}
	    
	/** 
	 * get Mediation Path Type
	 */
	public MediationPathType getMediationPathType () {
	    return mMediationPathType;
	}
	
	/** 
	 *  get Operation Flow context
	 **/
	
	public OperationFlow<I,U,N,A,S,T,X>  getOperationFlow () {
		return mOperationFlow;
	}
		    
	/** 
	 *  get current rule case
	 **/
	
	public String  getCurrentRuleCase () {
		return mCurrentRuleCase;
	}
	    
	/** 
	 *  set current rule case
	 **/
	    
	public void   setCurrentRuleCase (String ruleCase) {
	    mCurrentRuleCase = ruleCase;
	}
	    
    /**
     * Returns the same value as getFlowContextNode: null when the flow context is disabled.
     */
    public N getMediationFlowContextNode() {
        if (mediationFlowContext != null)
    	   return mediationFlowContext.getMediationFlowContextNode();
        return null;
    }

    public N getMessageData () {
    	if (mMediationMessage == null) return null;
        return mMediationMessage.getData();
    }
	
    /**
     * Writes to both the table and the XSL parameters. The task name becomes the parameter name in
     * the same map as the built-in names, so a task called "MessageData" would replace that
     * parameter.
     */
    public void setTaskContributedData(String taskName, N nodeValue) {   	
        mTaskContributedDataTbl.put(taskName, nodeValue);
        mXslParam.setTaskContributedData(taskName, nodeValue);
    }

    /** 
     * clear Task Contributed Data
     **/

    public void clearTaskContributedData () {
        // Clears only the table; XSL parameters added by setTaskContributedData stay in the
        // parameter map.
        mTaskContributedDataTbl.clear();
    }
    
    public N getTaskContributedData(String taskName) {
        return mTaskContributedDataTbl.get(taskName);
    }
    
    public Map<String,N> getTaskContributedData() {
        // A read-only view over the live table, so later puts and clears show through it.
        return Collections.unmodifiableMap(mTaskContributedDataTbl);
    }

    /** 
     * Setting Exchange Variable.
     */
    public void setExchangeVariable(N var) {
    	mExchangeVariable = var;
        mXslParam.setExchangeVariable(var);
    }
  
	public N getExchangeVariable() {
		return mExchangeVariable;
	}
	 
	public MediationExchangeImpl<I,U,N,A,S,T,X> getPublicExchange() {
		return mPublicExchange;
	}
	
	public Iterable<String> getPropertyNames() {
		  return getOperationFlow().getOperationContext().getFlowContext().getPropertyNames();
	}
	
	public Object getProperty(String key) {
		  return getOperationFlow().getOperationContext().getFlowContext().getProperty(key);
	}
	
    /**
     * Set up current dynamic reference epr
     */
    public void setDynamicReferenceEPR(String key, N dynamicReferenceEPR) {
        // The key also becomes an XSL parameter name, sharing the namespace with the built-in and
        // task-contributed parameters.
        mSetDynamicRefEPRTbl.put(key, dynamicReferenceEPR);
        mXslParam.setDynamicReferenceEPR(key, dynamicReferenceEPR);
    }
    
    /**
     * return current dynamic reference epr
     */
    public N getDynamicReferenceEPR(String key) {
        return mSetDynamicRefEPRTbl.get(key);
    }
    
    public Map<String,N> getDynamicReferenceEPRMap() {
        // A read-only view over the live Hashtable.
        return Collections.unmodifiableMap(mSetDynamicRefEPRTbl);
    }
    
    public Collection<XSLParameter<I,U,N,A,S,T,X>> getStandardXSLParameters () {
        // A values view of a HashMap: it changes as parameters are set and has no defined order.
        return mXslParam.getParameterList();
    }
    
    /**
     *  StandardXSLParameter holds the built-in XSL parameters
     *  of the mediation exchange.
     */
    class StandardXSLParameter  {
 
        private Map<String, XSLParameter<I,U,N,A,S,T,X>> parameterMap = new HashMap<String, XSLParameter<I, U, N, A, S, T, X>>();

        StandardXSLParameter (N mediationPropNode, N mediationFlowContextNode) {
           // "MediationFlowProperties" is always added, even when the properties node is null.
           setParameter("MediationFlowProperties", mediationPropNode);
           if (mediationFlowContextNode != null) 
              setParameter("MediationFlowContext", mediationFlowContextNode);
        }

        Collection<XSLParameter<I,U,N,A,S,T,X>> getParameterList () {
        	return parameterMap.values();
        }
        
        void setMessageContext (N messageContextNode) {
            setParameter("MessageContext", messageContextNode);
        }
    
        void setMessageData (N meesageData) {
            setParameter("MessageData", meesageData);
        }

        void setTaskContributedData (String taskName, N data) {
            setParameter(taskName, data);
        }
    
        void setExchangeVariable (N data) {
            setParameter("MediationExchangeVariable", data);
        }
    
        void setDynamicReferenceEPR (String key, N data) {
            setParameter(key, data);
        }

        /**
         * Each call creates a fresh XSLParameter built with false, so a parameter object handed
         * out earlier keeps the old node value.
         */
        private void setParameter(String name, N data) {
        	XSLParameter<I,U,N,A,S,T,X> param = new XSLParameter<I,U,N,A,S,T,X> (false);
    		param.setName(name);
    		param.setNodeValue(data);
    	    parameterMap.put(name, param);
        }

    }

	public N getTransformedData() {
		return mTransformedNode;
	}

	public void setTransformedData(N data) {
		// Plain holder for a transform result; nothing in this class reads it back apart from the
		// getter.
		this.mTransformedNode = data;
	}
	
	@Override
	public Transformer<I,U,N,A,S,T,X>  getDynamicStylesheetTransformer(String uri) {
	    return dynamicStylesheetTransformers.get(uri);
	}

	public void setDynamicStylesheetTransformers(
			Map<String, Transformer<I,U,N,A,S,T,X> > dynamicStylesheetTransformers) {
		// Keeps the caller's map reference, so later changes the caller makes to that map affect
		// lookups here.
		this.dynamicStylesheetTransformers = dynamicStylesheetTransformers;
	}

	@Override
	public XMLValidator<I,U,N,A,S,T,X> getDynamicSchemaValidator() {
		return dynamicSchemaValidator;
	}

	public void setDynamicSchemaValidator(XMLValidator<I,U,N,A,S,T,X> dynamicSchemaValidator) {
		this.dynamicSchemaValidator = dynamicSchemaValidator;
	}

	@Override
	public WsdlMessageValidator<I,U,N,A,S,T,X> getWSDLMessageValidator() {
		return mWSDLMessageValidator;
	}

	public void setWSDLMessageValidator(WsdlMessageValidator<I,U,N,A,S,T,X> messageValidator) {
		this.mWSDLMessageValidator = messageValidator;
	}

    public N getFlowContextNode() {
        if (mediationFlowContext == null) return null;
        return mediationFlowContext.getMediationFlowContextNode();
    }
    
    public N getFlowPropertiesNode () {
        // Resolves the flow properties node from the mediation operation context each time it is
        // called, using the listener's binding type.
        return getOperationFlow().getMediationOperationContext().getFlowContext().getFlowPropertiesNode(getDataBindingType());
    }


	@Override
	public void handleResponseFromTargetOperationMediationTask(
			MediationPathStatus mediationPathStatus) {
        // Passes this exchange to the path processor, which continues the path from the status
        // given.
        mPathProcessor.processResponse (this, mediationPathStatus);
	}

	@Override
	public void handleResponseFromInvokeOperationMediationTask(
			MediationPathStatus mediationPathStatus) {
		// Each handler below only forwards to the path processor with this exchange, so resuming
		// the path happens there.
		mPathProcessor.handleResponseFromInvokeOperationMediationTask(this, mediationPathStatus);
		
	}

	@Override
	public void handleFaultFromInvokeOperationMediationTask(
			MediationPathStatus mediationPathStatus, Exception exp) {
		mPathProcessor.handleFaultFromInvokeOperationMediationTask(this, mediationPathStatus, exp);
	}

	@Override
	public void handleFaultFromInvokeOperationMediationTaskInMediationFaultPath(
			MediationPathStatus mediationPathStatus, Exception exp) {

		mPathProcessor.handleFaultFromInvokeOperationMediationTaskInMediationFaultPath (this, mediationPathStatus, exp);
	}
	
	public void handleResponseFromInvokeOperationMediationTaskInMediationFaultPath(
			MediationPathStatus mediationPathStatus) {

		mPathProcessor.handleResponseFromInvokeOperationMediationTaskInMediationFaultPath(this, mediationPathStatus);
	}
	
	/**
	 * Reads LAST_TASK until setLastExecutedTaskIndex records a task.
	 */
	public int getLastExecutedTaskIndex() {
		return this.lastExecutedTaskIndex;
	}

	public void setLastExecutedTaskIndex(int taskIndex) {
		this.lastExecutedTaskIndex = taskIndex;
	}

	public MediationPathType getLastExecutedMediationPath() {
		return lastExecutedMediationPath;
	}

	public void setLastExecutedMediationPath(MediationPathType lastExecutedMediationPath) {
		this.lastExecutedMediationPath = lastExecutedMediationPath;
	}

	
	/**
	 * @return the mMediationListenerContext
	 */
	public MediationListenerContext<I,U,N,A,S,T,X> getMediationListenerContext() {
		return mMediationListenerContext;
	}
	
    public DataBindingType getDataBindingType() {
        return getMediationListenerContext().getDataBindingType();
    }

    /** 
     * get Content as string
     **/

    public String  getContentAsString (N input) {
        // A new serializer is created on each call; a null input returns an empty string and skips
        // serialization.
        Serializer<I,U,N,A,S,T,X> serializer = SerializerFactory.create(mProcessingCtx);
        if (input != null)
    	    return serializer.serializeNode(input);
        return "";
    }

	/** 
	 * get WSDLMessagePartInfo
	 **/
	
	public WSDLMessagePartInfo[] getWSDLMessagePartsInfo () {

	    // Input path uses the mediation operation's input parts, output path uses the target
	    // operation's output parts for the current target key, and reply path uses the mediation
	    // operation's output parts. Any other path type, or no path type, returns null.
	    MediationPathType pathType = getMediationPathType();
	    if (pathType == MediationPathType.INPUT_PATH)
	    	return getOperationFlow().getMediationOperationInputPartsName();
	    else if (pathType == MediationPathType.OUTPUT_PATH)
	    	return getOperationFlow().getTargetOperationOutputPartsName(getTargetOperationNameKey());
	    else if (pathType == MediationPathType.REPLY_PATH)
	    	return getOperationFlow().getMediationOperationOutputPartsName();
	    else return null;
		
	}
}
