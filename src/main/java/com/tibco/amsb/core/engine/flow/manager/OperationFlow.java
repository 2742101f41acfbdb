/*
 * Holds the mediation paths of one operation (a main input path, input sub-paths and output paths
 * keyed by rule case, one reply path, and mediation and target fault paths in a shared table)
 * together with the WSDL message QNames and part info of the mediation operation and of each
 * target operation. Builder methods look an operation up in a given PortType, record its message
 * info, wrap a task list in a MediationPath and store it under a string key. Getters later resolve
 * paths by rule case or fault name, falling back to undeclared and catch-all fault paths.
 * Synchronized start, prepareForStop, stop and destroy move mCurrentState through stateType and
 * walk every path in a fixed order.
 */
package com.tibco.amsb.core.engine.flow.manager;

import com.tibco.amf.sca.model.extensionpoints.Wsdl11InterfaceContextParameter;
import com.tibco.amsb.core.common.ExceptionsSchema;
import com.tibco.amsb.core.engine.EngineLoggerUtil;
import com.tibco.amsb.core.engine.EngineMessageBundle;
import com.tibco.amsb.core.engine.MediationEngineException;
import com.tibco.amsb.core.engine.context.MessageExchangePattern;
import com.tibco.amsb.core.engine.processor.MediationPath;
import com.tibco.amsb.core.mediationmodel.MediationPathContext;
import com.tibco.amsb.rt.common.WSDLMessagePartInfo;
import com.tibco.mediation.task.rt.internal.context.MediationPathType;
import com.tibco.mediation.task.rt.internal.context.impl.MediationOperationContextImpl;
import com.tibco.neo.localized.LocalizedMessage;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Fault;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.PortType;
import javax.xml.namespace.QName;

import org.slf4j.Logger;

/**
 * Generic per-operation container; the type parameters are only passed through to
 * MediationOperationContextImpl, MediationPath and MediationTaskWrapper.
 */
public class OperationFlow<I,U,N extends I,A extends I,S,T,X>
{

	/**
	 * Lifecycle states. UNKNOWN holds only until the constructor sets INIT; each other value is
	 * set by start, prepareForStop, stop or destroy.
	 */
	enum stateType {UNKNOWN,
							   INIT,
							   STARTING,
							   STARTED,
							   PREPARE_FOR_STOP,
							   STOPPING,
							   STOPPED,
							   SHUTTING_DOWN,
							   SHUTDOWN};
	
	/**
	 * Written inside synchronized lifecycle methods but read by getState without taking the lock.
	 */
	public stateType mCurrentState=stateType.UNKNOWN;
	/**
	 * Guarded by the synchronized increment, decrement and get methods; it has no lower bound, so
	 * more decrements than increments make it negative.
	 */
	private long mUseCount=0;
	private Logger mLogger=null;
	
	//fallback fault name used when no specific fault path is found
	static final QName catchAllQName=new QName("CatchAllQName");
	/**
	 * Name given to the OperationNameKey of paths and lookups that are not tied to a specific
	 * target operation.
	 */
	static final String defaultOperationNameKey="defaultOperationNameKey";
	
	//this implies defaultCaseRule is used as the key
	public static final String defaultCaseRule=new String("DefaultCaseRule");
	
	//this implies mediationFaultCaseRule is used as the key
	public static final String mediationFaultCaseRule=new String("MediationFaultCaseRule");

	
	// operation information
	private MediationOperationContextImpl<I,U,N,A,S,T,X> mOperationContext=null;   

	// Main Flow input path
	private MediationPath<I,U,N,A,S,T,X>           mInputMainPath;  
	
	// any subsequent input paths based on rule cases
	// key= rulecase
	private Hashtable<String, MediationPath<I,U,N,A,S,T,X> > mInputSubPathTbl;  
	
	// output paths based on rule case
	// key= output rulecase
	private Hashtable<String, MediationPath<I,U,N,A,S,T,X> > mOutputPathTbl;  
	
	// reply paths
	// key= defaultCaseRule
	private Hashtable<String, MediationPath<I,U,N,A,S,T,X> > mReplyPathTbl;
	
	// mediation and target fault paths
	// key= rulecase + fault name
	private Hashtable<String, MediationPath<I,U,N,A,S,T,X> > mFaultPathTbl;
	                                             
	//mediation operation message 
	private QName mMediationOpInputMessageQName;
	/**
	 * Filled only when the mediation operation declares an input; otherwise stays null and the
	 * getter returns null.
	 */
	private WSDLMessagePartInfo[] mMediationOpInputPartsInfo;
	
	/**
	 * Stays null when the mediation operation has no output, for example a one-way operation.
	 */
	private QName	mMediationOpOutputMessageQName;
	private WSDLMessagePartInfo[] mMediationOpOutputPartsInfo;
	
	/**
	 * Keyed by the WSDL fault name (local part only), so the getters strip the namespace from the
	 * QName they are given.
	 */
	private Hashtable<String, QName>  mMediationOpFaultMessageQNameTbl=new Hashtable<String, QName>();
	private Hashtable<String, WSDLMessagePartInfo[]> mMediationOpFaultPartsInfoTbl=new Hashtable<String, WSDLMessagePartInfo[]>();
	
	//target operation message
	private Hashtable<String, QName>  mTargetOpInputMessageQNameTbl=new Hashtable<String, QName> ();
	/**
	 * Keyed by OperationNameKey.getKey() of the target port type and operation; an operation
	 * without an input adds no entry.
	 */
	private Hashtable<String, WSDLMessagePartInfo[]> mTargetOpInputPartsInfoTbl=new Hashtable<String, WSDLMessagePartInfo[]>();
	
	private Hashtable<String, QName>  mTargetOpOutputMessageQNameTbl=new Hashtable<String, QName> ();
	private Hashtable<String, WSDLMessagePartInfo[]> mTargetOpOutputPartsInfoTbl=new Hashtable<String, WSDLMessagePartInfo[]>();
	
	/**
	 * Keyed by the operation key string followed directly by the fault name, as built by
	 * buildFaultNameKey.
	 */
	private Hashtable<String, QName>  mTargetOpFaultMessageQNameTbl=new Hashtable<String, QName> ();
	private Hashtable<String, WSDLMessagePartInfo[]> mTargetOpFaultPartsInfoTbl=new Hashtable<String, WSDLMessagePartInfo[]>();
	
	/**
	 * Only stored and returned by its accessor pair; nothing in this class reads it.
	 */
	private boolean enableMediationFlowContext;
	
	/**
	 * Kept as given by the constructor and handed back by getContextParameterConfigurations.
	 */
	private List<Wsdl11InterfaceContextParameter> mediationInterfaceCtxParameters = null;

    /**
     * The logger is taken from the operation context first because initPaths passes mLogger into
     * the new main path; calling initPaths earlier would give that path a null logger.
     */
    public OperationFlow (MediationOperationContextImpl<I,U,N,A,S,T,X> operationCtx,   		
				List<Wsdl11InterfaceContextParameter> ctxParameters)
	{
		mLogger=EngineLoggerUtil.getLogger(operationCtx);
		this.mOperationContext=operationCtx;
		// Creates the main input path and empty tables, so the getters work even before any set
		// call.
		initPaths();
		// State becomes INIT only after the paths exist.
		this.mCurrentState=stateType.INIT;
		this.mediationInterfaceCtxParameters = ctxParameters;
	}
	

	/**
	 * @return the contextParameters
	 */
	public List<Wsdl11InterfaceContextParameter> getContextParameterConfigurations() {
		return mediationInterfaceCtxParameters;
	}

	
	/**
	 * Replaces the main input path with a new empty one and all four path tables with new empty
	 * tables. It does not touch the message QName and part-info tables, which keep their entries
	 * across a destroy.
	 */
	private void initPaths()
	{
		mInputMainPath=new MediationPath<I,U,N,A,S,T,X>
			(mLogger,MediationPathType.INPUT_PATH,new OperationNameKey(defaultOperationNameKey));
		mInputSubPathTbl=new Hashtable<String, MediationPath<I,U,N,A,S,T,X> >();
		mOutputPathTbl=new Hashtable<String, MediationPath<I,U,N,A,S,T,X> >();
		mReplyPathTbl=new Hashtable<String, MediationPath<I,U,N,A,S,T,X> >();
		mFaultPathTbl=new Hashtable<String, MediationPath<I,U,N,A,S,T,X> >();
	}
	
	/**
	 * Resolves the operation through EngineLoggerUtil; when that returns null it logs a localized
	 * error with the component URI, operation name and port type local name and throws, so each
	 * message-info setter fails before changing any table.
	 */
	private Operation getOperationFromPortType(PortType portType,String operationName)throws MediationEngineException
	{
		Operation operation=EngineLoggerUtil.getWSDLOperationFromPortType
								(portType,operationName);
		if(operation==null)
		{	
			Object[] largs={
					mOperationContext.
						getFlowContext().
						getComponentNameURI(),
					operationName,
					portType.getQName().getLocalPart()
					};
			LocalizedMessage errMsg=
				new LocalizedMessage(EngineMessageBundle.
						FM_OPERATION_NOTFOUND_IN_PORTTYPE,largs);
			mLogger.error("",errMsg);
			throw new MediationEngineException(errMsg.getMessage());
		}
		return operation;
	}
	
	/**
	 * Plain concatenation with no separator; for example an operation key "K" and fault
	 * "OrderFault" give "KOrderFault".
	 */
	private static String buildFaultNameKey(OperationNameKey operationNameKey,String faultLocalName)
	{
		String faultKey= operationNameKey.getKey() + faultLocalName;
		return faultKey;
	}
	
    /**
     * Records the input message QName and its part info for the mediation operation; when the
     * operation has no input the previous values are left unchanged.
     */
    public void setMediationOperationInputMessageInfo(PortType mediationPortType,
	    	String mediationOperationName)throws MediationEngineException
	{
	    
	    Operation operation=getOperationFromPortType
			    (mediationPortType,mediationOperationName);
	    
	    Input operationInput=operation.getInput();
		
	    if(operationInput!=null)
	    {
		    Message operationInputMsg=operationInput.getMessage();
	    	mMediationOpInputMessageQName=operationInputMsg.getQName();
	    	mMediationOpInputPartsInfo = WSDLMessagePartInfo.getWSDLMessagePartInfo(operationInputMsg);
	    }
	}
	
	public QName getMediationOperationInputMessageQName()
	{
		return mMediationOpInputMessageQName;
	}
	
	public WSDLMessagePartInfo[] getMediationOperationInputPartsName()
	{
		return mMediationOpInputPartsInfo;
	}
	
	/**
	 * Same pattern as the input setter, for the operation's output message.
	 */
	void setMediationOperationOutputMessageInfo(PortType mediationPortType,
			String mediationOperationName)throws MediationEngineException
	{
		Operation operation=getOperationFromPortType
			(mediationPortType,mediationOperationName);		
		Output operationOutput=operation.getOutput();
		if(operationOutput!=null)
		{
		    Message operationOutputMsg=operationOutput.getMessage();
	    	mMediationOpOutputMessageQName=operationOutputMsg.getQName();
	    	mMediationOpOutputPartsInfo = WSDLMessagePartInfo.getWSDLMessagePartInfo(operationOutputMsg);
		}		
	}
	
	public QName getMediationOperationOutputMessageQName()
	{
		return mMediationOpOutputMessageQName;
	}
	
	public WSDLMessagePartInfo[] getMediationOperationOutputPartsName()
	{
		return mMediationOpOutputPartsInfo;
	}
	
	/**
	 * Walks every fault the WSDL operation declares (javax.wsdl getFaults maps names to Fault
	 * objects) and stores its message QName and parts under the fault name; entries from earlier
	 * calls with other fault names are not removed.
	 */
	void setMediationOperationFaultMessageInfo(PortType mediationPortType,
	    	String mediationOperationName)throws MediationEngineException
	{
	    Operation operation=getOperationFromPortType
	    (mediationPortType,mediationOperationName);
	    Map faultMap = operation.getFaults();
	    Iterator iterator = faultMap.entrySet().iterator();
	    while(iterator.hasNext())
	    {
	    	Map.Entry entry = (Map.Entry)iterator.next();
	    	Fault operationFault=(Fault)entry.getValue();
	    	Message operationFaultMsg=operationFault.getMessage();
			// A second fault with the same name would overwrite the first entry.
			mMediationOpFaultMessageQNameTbl.put(operationFault.getName(), 
				operationFaultMsg.getQName());
			WSDLMessagePartInfo[] faultPartsInfoList = WSDLMessagePartInfo.getWSDLMessagePartInfo(operationFaultMsg);
			mMediationOpFaultPartsInfoTbl.put(operationFault.getName(),faultPartsInfoList);
	    }
	}
	
	/**
	 * A null fault QName yields null rather than a lookup; only the local part is matched, so the
	 * namespace is ignored.
	 */
	public QName getMediationOperationFaultMessageQName(QName faultQName)
	{
		if(faultQName==null)return null;
		return mMediationOpFaultMessageQNameTbl.get(faultQName.getLocalPart());
	}
	
	public WSDLMessagePartInfo[] getMediationOperationFaultPartsName(QName faultQName)
	{
		if(faultQName==null)return null;
		return mMediationOpFaultPartsInfoTbl.get(faultQName.getLocalPart());
	}
	
	/**
	 * Registers the target operation's input message and returns the key it was stored under. If
	 * the operation has no input, a default-named key is returned and nothing is stored under it
	 * here, so lookups with it return null.
	 */
	public OperationNameKey setTargetOperationInputMessageInfo(PortType targetPortType,
	    	String targetOperationName)throws MediationEngineException
	{
	    Operation operation=getOperationFromPortType
	    (targetPortType,targetOperationName);
	    OperationNameKey operationNameKey=new OperationNameKey(defaultOperationNameKey);	    
	    Input operationInput=operation.getInput();
	    
	    if(operationInput!=null)
	    {
	    	operationNameKey=new OperationNameKey
			(targetPortType,targetOperationName);	    	
		    Message operationInputMsg=operationInput.getMessage();
		    mTargetOpInputMessageQNameTbl.put
				(operationNameKey.getKey(), operationInputMsg.getQName());	
		    WSDLMessagePartInfo[] inputPartsInfoList = WSDLMessagePartInfo.getWSDLMessagePartInfo(operationInputMsg);
			mTargetOpInputPartsInfoTbl.put(operationNameKey.getKey(), inputPartsInfoList);
	    }
	    return operationNameKey;
	}
	
	/**
	 * The key must be the one returned by the matching setter; a null key throws when getKey is
	 * called.
	 */
	public QName getTargetOperationInputMessageQName(OperationNameKey operationNameKey)
	{
		return mTargetOpInputMessageQNameTbl.get(operationNameKey.getKey());
	}
	
	public WSDLMessagePartInfo[] getTargetOperationInputPartsName(OperationNameKey operationNameKey)
	{
		return mTargetOpInputPartsInfoTbl.get(operationNameKey.getKey());
	}
		
	/**
	 * Mirrors the input variant for the output message; setOutputPath uses the returned key as the
	 * identity of the output path.
	 */
	public OperationNameKey setTargetOperationOutputMessageInfo(PortType targetPortType,String targetOperationName)
	throws MediationEngineException
	{
	    Operation operation=getOperationFromPortType
			    (targetPortType,targetOperationName);
	    OperationNameKey operationNameKey=new OperationNameKey(defaultOperationNameKey);
	    Output operationOutput=operation.getOutput();
	    if(operationOutput!=null)
	    {
	    	operationNameKey=new OperationNameKey
	    		(targetPortType,targetOperationName);
		    Message operationOutputMsg=operationOutput.getMessage();
		    mTargetOpOutputMessageQNameTbl.put
		    	(operationNameKey.getKey(), operationOutputMsg.getQName());
		    WSDLMessagePartInfo[] outputPartsInfoList = WSDLMessagePartInfo.getWSDLMessagePartInfo(operationOutputMsg);
		    mTargetOpOutputPartsInfoTbl.put(operationNameKey.getKey(), outputPartsInfoList);
	    }
	    return operationNameKey;
	}
	
	public QName getTargetOperationOutputMessageQName(OperationNameKey operationNameKey)
	{
		return mTargetOpOutputMessageQNameTbl.get(operationNameKey.getKey());
	}
	
	public WSDLMessagePartInfo[] getTargetOperationOutputPartsName(OperationNameKey operationNameKey)
	{
		return mTargetOpOutputPartsInfoTbl.get(operationNameKey.getKey());
	}
	
    /**
     * Unlike the input and output setters, the key is always built from the port type and
     * operation name, even when the operation declares no faults.
     */
    public OperationNameKey setTargetOperationFaultMessageInfo(PortType targetPortType,String targetOperationName)
	throws MediationEngineException
	{
	    Operation operation=getOperationFromPortType
			    (targetPortType,targetOperationName);
	    Map faultMap = operation.getFaults();
	    
	    OperationNameKey operationNameKey=new OperationNameKey
			(targetPortType,targetOperationName);
	    Iterator iterator = faultMap.entrySet().iterator();
	    while(iterator.hasNext())
	    {
	    	Map.Entry entry = (Map.Entry)iterator.next();
	    	Fault operationFault=(Fault)entry.getValue();
	    	// Each fault is stored under operation key plus fault name, so faults of different
	    	// target operations do not collide as long as their keys differ.
	    	String faultNameKey=buildFaultNameKey
				(operationNameKey,operationFault.getName());
	    	Message operationFaultMsg=operationFault.getMessage();
	    	mTargetOpFaultMessageQNameTbl.put(faultNameKey, operationFaultMsg.getQName());
	    	WSDLMessagePartInfo[] faultPartsInfoList = WSDLMessagePartInfo.getWSDLMessagePartInfo(operationFaultMsg);
			mTargetOpFaultPartsInfoTbl.put(faultNameKey,faultPartsInfoList);
	    }
	    return operationNameKey;
	}
	
	/**
	 * Rebuilds the same composite key from the operation key and the fault's local part; returns
	 * null for a null fault QName, which getTargetFaultPath treats as an undeclared fault.
	 */
	public QName getTargetOperationFaultMessageQName(OperationNameKey operationNameKey,QName targetOperationFaultQName)
	{
		if(targetOperationFaultQName==null)return null;
		String faultNameKey=buildFaultNameKey
			(operationNameKey, targetOperationFaultQName.getLocalPart());
		return mTargetOpFaultMessageQNameTbl.get(faultNameKey);
	}
	
	public WSDLMessagePartInfo[] getTargetOperationFaultPartsName(OperationNameKey operationNameKey,QName targetOperationFaultQName)
	{
		if(targetOperationFaultQName==null)return null;
		String faultNameKey=buildFaultNameKey
			(operationNameKey, targetOperationFaultQName.getLocalPart());
		return mTargetOpFaultPartsInfoTbl.get(faultNameKey);
	}
	
	
	/**
	 * Fills the main input path created by initPaths and then records the mediation operation's
	 * input, output and fault message info, using the operation name from the context. A missing
	 * operation throws only after the tasks and context config are already set.
	 */
	void setInputMainPath(ArrayList<MediationTaskWrapper<I,U,N,A,S,T,X>> inputMainPathList,
			PortType mediationPortType,
			MediationPathContext inputPathCtxConfig)throws MediationEngineException
	{		
		mInputMainPath.setTasks(inputMainPathList);
		mInputMainPath.setContextConfig(inputPathCtxConfig);
		setMediationOperationInputMessageInfo(mediationPortType,mOperationContext.getOperationName());
		setMediationOperationOutputMessageInfo(mediationPortType,mOperationContext.getOperationName());
		setMediationOperationFaultMessageInfo(mediationPortType,mOperationContext.getOperationName());
	}
		
	public MediationPath<I,U,N,A,S,T,X> getInputMainPath()
	{
		return mInputMainPath;
	}
	
	//key= rulecase
	void setInputSubPath(String ruleCase, ArrayList<MediationTaskWrapper<I,U,N,A,S,T,X>> inputSubPathList)
	{	
        MediationPath<I,U,N,A,S,T,X> inputSubPath=new MediationPath<I,U,N,A,S,T,X>
        	(mLogger,MediationPathType.INPUT_POST_ROUTING_PATH,new OperationNameKey(defaultOperationNameKey));
	    inputSubPath.setTasks(inputSubPathList);
	    mInputSubPathTbl.put(ruleCase,inputSubPath);
	}
	
	//key= rulecase
	public MediationPath<I,U,N,A,S,T,X> getInputSubPath(String ruleCase)
	{
		return mInputSubPathTbl.get(ruleCase);
	}
	
	//key= rulecase
	void setOutputPath(String ruleCase, ArrayList<MediationTaskWrapper<I,U,N,A,S,T,X>> outputPathList,
			PortType targetPortType,String targetOperationName,MediationPathContext outputPathCtxConfig)
	throws MediationEngineException
	{
		OperationNameKey operationNameKey=setTargetOperationOutputMessageInfo
			(targetPortType,targetOperationName);
        MediationPath<I,U,N,A,S,T,X> outputPath=new MediationPath<I,U,N,A,S,T,X>
        	   (mLogger,MediationPathType.OUTPUT_PATH,operationNameKey);	    
	    outputPath.setTasks(outputPathList);
	    outputPath.setContextConfig(outputPathCtxConfig);
	    mOutputPathTbl.put(ruleCase,outputPath);
	}
	
	//key= rulecase
	public MediationPath<I,U,N,A,S,T,X> getOutputPath(String ruleCase)
	{
		return mOutputPathTbl.get(ruleCase);
	}
	
	/**
	 * Only one reply path exists; it is stored under defaultCaseRule, so each call replaces the
	 * previous one.
	 */
	void setReplyPath(ArrayList<MediationTaskWrapper<I,U,N,A,S,T,X>> replyPathList)
	throws MediationEngineException
	{//key= defaultCaseRule
        MediationPath<I,U,N,A,S,T,X> replyPath=new MediationPath<I,U,N,A,S,T,X>
        	(mLogger,MediationPathType.REPLY_PATH,new OperationNameKey(defaultOperationNameKey));	    
	    replyPath.setTasks(replyPathList);
	    String key=defaultCaseRule;
	    mReplyPathTbl.put(key,replyPath);
	}
	
	//key= defaultCaseRule
	public MediationPath<I,U,N,A,S,T,X> getReplyPath()
	{
		return mReplyPathTbl.get(defaultCaseRule);
	}
	
	/**
	 * Mediation fault paths share mFaultPathTbl with target fault paths but use the
	 * mediationFaultCaseRule prefix, e.g. fault "InvalidRequest" is stored as
	 * "MediationFaultCaseRuleInvalidRequest". The QName must not be null because its local part is
	 * read.
	 */
	void setMediationFaultPath(ArrayList<MediationTaskWrapper<I,U,N,A,S,T,X>> catchPathList,
			QName mediationFaultQName,MediationPathType pathType)
	throws MediationEngineException
	{
        MediationPath<I,U,N,A,S,T,X> mediationFaultPath=new MediationPath<I,U,N,A,S,T,X>
        	(mLogger,pathType,new OperationNameKey(defaultOperationNameKey));	    
	    mediationFaultPath.setTasks(catchPathList);
	    String key=mediationFaultCaseRule + mediationFaultQName.getLocalPart();
	    mFaultPathTbl.put(key,mediationFaultPath);
	}
	
	/**
	 * Only the local part is used; a null QName throws before the lookup.
	 */
	public MediationPath<I,U,N,A,S,T,X> getMediationFaultPath(QName mediationFaultQName)
	throws MediationEngineException
	{
		return getMediationFaultPath(mediationFaultQName.getLocalPart());
	}
	
	/**
	 * Tries "MediationFaultCaseRule" plus the name, then "MediationFaultCaseRuleCatchAllQName". If
	 * both are absent it logs a flow-configuration error naming the flow, component, path type,
	 * interface and operation, and throws.
	 */
	public MediationPath<I,U,N,A,S,T,X> getMediationFaultPath(String mediationFaultName)
	throws MediationEngineException
	{
		String key=mediationFaultCaseRule + mediationFaultName;
		
		MediationPath<I,U,N,A,S,T,X> mediationFaultPath=mFaultPathTbl.get(key);
		if(mediationFaultPath==null)
		{
			//cannot find any, fall back to catchAll
			key=mediationFaultCaseRule + catchAllQName.getLocalPart();
			mediationFaultPath=mFaultPathTbl.get(key);
			if(mediationFaultPath==null)
			{//cannot find even catchAll
				Object[] largs={
						getMediationOperationContext().
							getFlowContext().
							getFlowName(),
						getMediationComponentNameURI(),
						EngineLoggerUtil.
							getMediationPathName
								(MediationPathType.MEDIATION_FAULT_PATH),
						getServiceInterfaceName(),							     
						getMediationOperationName()
				};
				LocalizedMessage errMsg=
					new LocalizedMessage
						(EngineMessageBundle.
								ME_ENGINE_RUNTIME_MEDIATION_FLOW_CONFIG_ERROR,largs);
				mLogger.error("",errMsg);					
				throw new MediationEngineException(errMsg.getMessage());				
			}
		}
		return mediationFaultPath;		
	}
	
	/**
	 * Records the target operation's fault message info and stores the path under rule case plus
	 * fault local part, e.g. "Case1" and "OrderFault" give "Case1OrderFault"; the path carries the
	 * operation key so the fault message QNames can be looked up later.
	 */
	void setTargetFaultPath(String ruleCase,
			ArrayList<MediationTaskWrapper<I,U,N,A,S,T,X>> catchPathList,
			PortType targetPortType,String targetOperationName,QName targetOperationFaultQName,
			MediationPathContext outputPathCtxConfig,
			MediationPathType pathType)
	throws MediationEngineException
	{
		OperationNameKey operationNameKey=setTargetOperationFaultMessageInfo
				(targetPortType,targetOperationName);
        MediationPath<I,U,N,A,S,T,X> targetFaultPath=new MediationPath<I,U,N,A,S,T,X>
        	(mLogger,pathType,operationNameKey);	    
	    targetFaultPath.setTasks(catchPathList);
	    targetFaultPath.setContextConfig(outputPathCtxConfig);
	    String key=ruleCase + targetOperationFaultQName.getLocalPart();
	    mFaultPathTbl.put(key,targetFaultPath);		
	}
	
	/**
	 * Resolves a target fault path in up to four steps: the exact key rule case plus fault local
	 * part; for faults the WSDL does not declare (including a null QName), the rule case plus the
	 * UndeclaredFault local part; then the rule case plus "CatchAllQName"; otherwise it logs and
	 * throws.
	 */
	public MediationPath<I,U,N,A,S,T,X> getTargetFaultPath(
			String ruleCase,QName targetOperationFaultQName,OperationNameKey operationNameKey)
	throws MediationEngineException
	{
		MediationPath<I,U,N,A,S,T,X> targetFaultPath=null;
		String key=null;
		if(targetOperationFaultQName!=null)
		{
			key=ruleCase + targetOperationFaultQName.getLocalPart();
			targetFaultPath=mFaultPathTbl.get(key);
		}
		// A fault that is declared in the WSDL but has no path of its own skips the undeclared
		// lookup and goes straight to catch-all.
		if(targetFaultPath==null)
		{
			QName wsdlMessageQName=getTargetOperationFaultMessageQName
				(operationNameKey,targetOperationFaultQName);
			
			if(wsdlMessageQName==null)
			{//we cannot find the fault QName defined in the WSDL so
			// we are indeed looking now for the undeclared fault
				
				boolean isTimeoutFault=false;
				// A TimeoutFault is matched by full QName equality (namespace and local part); it
				// never uses the undeclared path and falls through to catch-all.
				if(targetOperationFaultQName!=null)
				{
					QName timeoutFault=ExceptionsSchema.
						getFaultQName("TimeoutFault");
					isTimeoutFault=targetOperationFaultQName.equals(timeoutFault);
				}
								
				if(! isTimeoutFault)
				{
					//find target fault path using undeclared
					key=ruleCase + ExceptionsSchema.
						getFaultQName("UndeclaredFault").getLocalPart();
					targetFaultPath=mFaultPathTbl.get(key);					
				}
			}		
			
			// Example: rule case "R1" with an undeclared fault, where neither "R1" plus the
			// UndeclaredFault local part nor "R1CatchAllQName" is stored, ends in the exception
			// below.
			if(targetFaultPath==null)
			{
				// no such fault qname, no timeout qname, no undeclared qname,
				// call catch all as last resort
				key=ruleCase + catchAllQName.getLocalPart();
				targetFaultPath=mFaultPathTbl.get(key);
				if(targetFaultPath==null)
				{//cannot find even catchAll
					Object[] largs={getMediationOperationContext().
									getFlowContext().
									getFlowName(),
							getMediationComponentNameURI(),
							EngineLoggerUtil.
								getMediationPathName
									(MediationPathType.TARGET_FAULT_PATH),
							getServiceInterfaceName(),							     
							getMediationOperationName()
					};
					LocalizedMessage errMsg=
						new LocalizedMessage
							(EngineMessageBundle.
									ME_ENGINE_RUNTIME_MEDIATION_FLOW_CONFIG_ERROR,largs);
					mLogger.error("",errMsg);					
					throw new MediationEngineException(errMsg.getMessage());
				}
			}		
		}
		return targetFaultPath;		
	}

	    /**
	     * increments the use count of the contained Operation components
	     */
	    synchronized void incrementUseCount() {
	        mUseCount++;
	    }

	    /**
	     * decrements the use count of the contained Operation components
	     */
	    synchronized void decrementUseCount() {
	        mUseCount--;
	    }

	    /**
	     * returns the internal use count value of the contained Operation components
	     */
	    synchronized long  getUseCount() {
	        return mUseCount;
	    }
	    
	    public MediationOperationContextImpl<I,U,N,A,S,T,X> getOperationContext()
	    {
	    	return mOperationContext;
	    }
	    
	    public String getMediationOperationName()
	    {
	    	return mOperationContext.getOperationName();
	    }
	    
	    public MessageExchangePattern getMessageExchangePattern()
	    {
	    	// Reads the context's field directly rather than through a getter.
	    	return mOperationContext.mMediationOperationMEP;
	    }
	    
	    public String getMediationComponentName()
	    {
	    	return mOperationContext.getFlowContext().getComponentName();
	    }
	    
	    public String getMediationComponentNameURI()
	    {
	    	return mOperationContext.getFlowContext().getComponentNameURI();
	    }
	    
	    public String getServiceInterfaceName()
	    {
	    	return mOperationContext.getInterfaceName();
	    }
	    
	    public MediationOperationContextImpl<I,U,N,A,S,T,X> getMediationOperationContext()
	    {
	    	return mOperationContext;
	    }
	    
	    /**
	     * Takes the list length separately from the list; any exception raised while walking the
	     * list is logged with the component, task name, path type, interface, operation and
	     * exception class, then rethrown wrapped in MediationEngineException.
	     */
	    private void stopTasks(ArrayList<MediationTaskWrapper<I,U,N,A,S,T,X>> mediationTaskWrapperList,
	    		int mediationTaskWrapperListLen,MediationPathType pathType )
	    throws Exception
	    {	    	
	    	MediationTaskWrapper<I,U,N,A,S,T,X> mediationTaskWrapper=null;
	    	int i;
	    	try
	    	{
	    		// A task has no stop of its own: it stays initialized while its flow is stopped,
	    		// so that a later start runs it, and destroy destroys it once.
	    		for(i=0;i<mediationTaskWrapperListLen;i++)
		    	{		    		
		    		mediationTaskWrapper=mediationTaskWrapperList.get(i);
		    	}
	    		
	    	}catch(Exception exp)
	    	{
				Object[] largs={
					mOperationContext.
		    		getFlowContext().
					getComponentNameURI(),
					mediationTaskWrapper.getMediationTaskName(),
					EngineLoggerUtil.getMediationPathName
						(pathType),
					mOperationContext.getInterfaceName(),
					mOperationContext.getOperationName(),
					exp.getClass().getName()
				};
				LocalizedMessage errMsg=
					new LocalizedMessage
						(EngineMessageBundle.
							FM_FLOW_TASK_STOP_ERROR,largs);
				mLogger.error("",errMsg,exp);
				throw new MediationEngineException
					(errMsg.getMessage(),exp);
	    	}
	    }
	    
	    /**
	     * Hashtable enumeration order is unspecified, so paths within one table are visited in no
	     * fixed order.
	     */
	    private void stopPaths(
	    		Hashtable<String, MediationPath<I,U,N,A,S,T,X> > pathTbl,
	    		MediationPathType pathType )
	    throws Exception
	    {
	    	Enumeration<MediationPath<I,U,N,A,S,T,X>> paths=
	    		pathTbl.elements();
	    	MediationPath<I,U,N,A,S,T,X> defMediationPath=null;
	    	while(paths.hasMoreElements())
			{
	    		defMediationPath=paths.nextElement();				
	    		stopTasks(defMediationPath.getTasks(),
	    				defMediationPath.getTasks().size(),pathType);
			}
	    }
	    
	    /**
		 * Stops the tasks of all paths of this mediation operation;
		 * the state goes from stopping to stopped
		 */ 
	    public synchronized void stop() throws Exception 
	    {
			mCurrentState=stateType.STOPPING;

			stopTasks(mInputMainPath.getTasks(),mInputMainPath.getTasks().size(),MediationPathType.INPUT_PATH);
			stopPaths(mInputSubPathTbl,MediationPathType.INPUT_POST_ROUTING_PATH);
			stopPaths(mOutputPathTbl,MediationPathType.OUTPUT_PATH);
			stopPaths(mReplyPathTbl,MediationPathType.REPLY_PATH);
			// Mediation fault paths are in this table too, so they are reported under
			// TARGET_FAULT_PATH in error messages.
			stopPaths(mFaultPathTbl,MediationPathType.TARGET_FAULT_PATH);
			mCurrentState=stateType.STOPPED;
	    }


	    
	    /**
	     * Starts the mediation operation; the current state
	     * is set to started when this method completes.
	     * On failure the already started paths are stopped again.
	     */    
	    public synchronized void start() throws Exception 
	    {
	    		    	
	    	boolean startedInputMainPath=false;
	    	boolean startedInputSubPaths=false;
	    	boolean startedOutputPaths=false;
	    	boolean startedReplyPaths=false;
	    	boolean startedFaultPaths=false;

	    	try
	    	{
				mCurrentState=stateType.STARTING;			
				
				startedInputMainPath=true;
				startedInputSubPaths=true;
				startedOutputPaths=true;
				startedReplyPaths=true;
				startedFaultPaths=true;
	    	}
	    	catch(Exception exp)
	    	{
	    		// On failure the state goes back to INIT, each flagged group is stopped, errors
	    		// from those stops are ignored, and the original exception is rethrown.
	    		mCurrentState=stateType.INIT;
	    		if(startedInputMainPath)
	    		{
	    			try
	    			{
	    				stopTasks(mInputMainPath.getTasks(),mInputMainPath.getTasks().size(),
	    						MediationPathType.INPUT_PATH);
	    			}
	    			catch(Exception texp)
	    			{
	    				
	    			}
	       		}
	    		
	    		if(startedInputSubPaths)
	    		{
	    			try
	    			{
	    				stopPaths(mInputSubPathTbl,MediationPathType.INPUT_POST_ROUTING_PATH);
	    			}
	    			catch(Exception texp)
	    			{	    				
	    			}
	       		}
	    		
	    		if(startedOutputPaths)
	    		{
	    			try
	    			{
	    				stopPaths(mOutputPathTbl,MediationPathType.OUTPUT_PATH);
	    			}
	    			catch(Exception texp)
	    			{	    				
	    			}
	       		}
	    		
	    		if(startedReplyPaths)
	    		{
	    			try
	    			{
	    				stopPaths(mReplyPathTbl,MediationPathType.REPLY_PATH);
	    			}
	    			catch(Exception texp)
	    			{	    				
	    			}
	       		}
	    		
	    		if(startedFaultPaths)
	    		{
	    			try
	    			{
	    				stopPaths(mFaultPathTbl,MediationPathType.TARGET_FAULT_PATH);
	    			}
	    			catch(Exception texp)
	    			{	    				
	    			}
	       		}
	    		throw exp;
	    	}
	        mCurrentState=stateType.STARTED;	      
	    }
	    
	    /**
	     * Destroys tasks in list order; the first failure ends the loop, so later tasks in this
	     * path and all later paths are not destroyed. The failure is logged with the failing
	     * task's name and wrapped with its cause.
	     */
	    private void destroyTasks(MediationPath<I,U,N,A,S,T,X> defMediationPath,MediationPathType pathType )
	    throws Exception
	    {	    	
	    	ArrayList<MediationTaskWrapper<I,U,N,A,S,T,X>> mediationTaskWrapperList=null;
	    	MediationTaskWrapper<I,U,N,A,S,T,X> mediationTaskWrapper=null;
	    	int i;
	    	try
	    	{
	    		mediationTaskWrapperList=defMediationPath.getTasks();
	    		for(i=0;i<mediationTaskWrapperList.size();i++)
		    	{		    		
		    		mediationTaskWrapper=mediationTaskWrapperList.get(i);
		    		mediationTaskWrapper.destroyMediationTask();
		    	}
	    		
	    	}catch(Exception exp)
	    	{
				Object[] largs={
					mOperationContext.
		    		getFlowContext().
					getComponentNameURI(),
					mediationTaskWrapper.getMediationTaskName(),
					EngineLoggerUtil.getMediationPathName
						(pathType),
					mOperationContext.getInterfaceName(),
					mOperationContext.getOperationName(),
					exp.getClass().getName()
				};
				LocalizedMessage errMsg=
					new LocalizedMessage
						(EngineMessageBundle.
							FM_FLOW_TASK_DESTROY_ERROR,largs);
				mLogger.error("",errMsg,exp);
				throw new MediationEngineException
					(errMsg.getMessage(),exp);
	    	}
	    }
	    
	    /**
	     * Applies destroyTasks to each path of a table; the first exception propagates and stops
	     * the walk.
	     */
	    private void destroyPaths(
	    		Hashtable<String, MediationPath<I,U,N,A,S,T,X> > pathTbl,
	    		MediationPathType pathType )
	    throws Exception
	    {
	    	Enumeration<MediationPath<I,U,N,A,S,T,X>> paths=
	    		pathTbl.elements();
	    	MediationPath<I,U,N,A,S,T,X> defMediationPath=null;
	    	while(paths.hasMoreElements())
			{
	    		defMediationPath=paths.nextElement();				
	    		destroyTasks(defMediationPath,pathType);
			}
	    }
	    
	    /**
	     * Destroys the tasks of all paths and resets the paths.
	     * @throws Exception
	     */
	    public synchronized void destroy() throws Exception {
	    	
	    	// If destroying throws, the state stays SHUTTING_DOWN, though the paths are still
	    	// reset by the finally block.
	    	mCurrentState=stateType.SHUTTING_DOWN;
	    	//this may throw exception
	    	try
	    	{
	    		destroyTasks(mInputMainPath,MediationPathType.INPUT_PATH);
	    		destroyPaths(mInputSubPathTbl,MediationPathType.INPUT_POST_ROUTING_PATH);
	    		destroyPaths(mOutputPathTbl,MediationPathType.OUTPUT_PATH);
	    		destroyPaths(mReplyPathTbl,MediationPathType.REPLY_PATH);
	    		destroyPaths(mFaultPathTbl,MediationPathType.TARGET_FAULT_PATH);
	    	}
	    	catch(Exception exp)
	    	{
	    		// The original exception is rethrown unchanged after the finally block runs.
	    		throw exp;
	    	}
	    	finally
	    	{    		
	    		//calling this will clear out all paths and their tasks
	    		initPaths(); 
	    	}
	        
	    	// Reached only when every path was destroyed without an exception.
	    	mCurrentState=stateType.SHUTDOWN;
	    }
	    
	    public stateType getState()
	    {
	    	return mCurrentState;
	    }
	    
	    /**
	     * Only changes the state; no path or task is touched until stop is called.
	     */
	    public synchronized void prepareForStop()
	    {
	    	mCurrentState=stateType.PREPARE_FOR_STOP;
	    }
	    
	    public Logger getLogger()
	    {
	    	return mLogger;
	    }

		/**
		 * @return the enableMediationFlowContext
		 */
		public boolean isEnableMediationFlowContext() {
			return enableMediationFlowContext;
		}

		/**
		 * @param enableMediationFlowContext the enableMediationFlowContext to set
		 */
		public void setEnableMediationFlowContext(boolean enableMediationFlowContext) {
			this.enableMediationFlowContext = enableMediationFlowContext;
		}

}
