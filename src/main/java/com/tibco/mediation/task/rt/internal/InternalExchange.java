package com.tibco.mediation.task.rt.internal;

import com.tibco.amf.platform.runtime.extension.context.CallbackContext;
import com.tibco.amf.platform.runtime.extension.context.ComponentContext;
import com.tibco.amf.platform.runtime.extension.context.RequestContext;
import com.tibco.amsb.core.engine.MediationEngineException;
import com.tibco.amsb.core.engine.databinding.MediationListenerContext;
import com.tibco.amsb.core.engine.flow.manager.OperationFlow;
import com.tibco.amsb.core.engine.flow.manager.OperationNameKey;
import com.tibco.amsb.core.engine.internal.PlatformRequestMessageHolder;
import com.tibco.amsb.core.engine.internal.PlatformResponseMessageHolder;
import com.tibco.amsb.core.engine.processor.MediationMessage;
import com.tibco.amsb.core.engine.processor.MediationMessageImpl;
import com.tibco.amsb.core.engine.processor.MediationPath;
import com.tibco.amsb.core.engine.processor.MediationPathStatus;
import com.tibco.amsb.rt.common.WSDLMessagePartInfo;
import com.tibco.amsb.rt.common.transform.Transformer;
import com.tibco.amsb.rt.common.transform.XSLParameter;
import com.tibco.amsb.rt.common.validate.WsdlMessageValidator;
import com.tibco.amsb.rt.common.validate.XMLValidator;
import com.tibco.mediation.task.rt.Exchange;
import com.tibco.mediation.task.rt.internal.context.InternalMessageContext;
import com.tibco.mediation.task.rt.internal.context.MediationPathType;
import com.tibco.mediation.task.rt.internal.context.impl.InternalMessageContextImpl;

import java.util.Collection;
import java.util.Map;

import org.gxml.sa.GxProcessingContext;
import org.osoa.sca.ServiceRuntimeException;
import org.slf4j.Logger;

/**
 * Internal view of an exchange. It adds engine-level access on top of the public Exchange:
 * platform message holders, validators, task bookkeeping and path switching.
 */
public interface InternalExchange<I, U, N extends I, A extends I, S, T, X> extends Exchange<N> {

	public Collection<XSLParameter<I, U, N, A, S, T, X>> getStandardXSLParameters();

	public MediationMessage<I, U, N, A, S, T, X> getMediationMessage();

	/**
	* Switches the exchange to the given mediation path.
	*
	* @param path - The mediation path in which the switch has to happen
	* @param data - The data that would represent the exchange content in the new Mediation Path
	*/
	public void switchMediationPath(MediationPathType path, N data);

	/**
	 * Replaces the message content without changing the current mediation path. Use
	 * switchMediationPath to change both.
	 */
	public void setMediationMessage(N data);

	/**
	* Switches the exchange to the given mediation path.
	*
	* @param path - The mediation path in which the switch has to happen
	*/
	public void switchMediationPath(MediationPathType path);

	/**
	* Switches the exchange to the given mediation path.
	*
	* @param path - The mediation path in which the switch has to happen
	* @param mediationMessage - Message to be set in the new Mediation Path
	*/
	public void switchMediationPath(MediationPathType path, MediationMessageImpl<I, U, N, A, S, T, X> mediationMessage);

	public MediationPathType getMediationPathType();

	/**
	 * Dynamic reference endpoints are stored as nodes, keyed by name.
	 */
	public N getDynamicReferenceEPR(String name);

	public void setDynamicReferenceEPR(String name, N epr);

	public ComponentContext getComponentContext();

	public void setTargetOperationNameKey(OperationNameKey operationNameKey);

	/**
	 * The response arrives as an array of nodes, together with the callback and message contexts
	 * it came with.
	 */
	public void setResponseMessageFromPlatform(N[] responseMsg, CallbackContext callbackContext,
			InternalMessageContextImpl<I, U, N, A, S, T, X> internalMessageContext);

	public PlatformResponseMessageHolder<I, U, N, A, S, T, X> getPlatformMessageForMediationDeclaredFault()
			throws ServiceRuntimeException;

	public PlatformResponseMessageHolder<I, U, N, A, S, T, X> getPlatformMessageForMediationOperationReply()
			throws ServiceRuntimeException;

	/**
	 * Returns the exception instead of throwing it, so the caller decides when it is thrown.
	 */
	public ServiceRuntimeException getPlatformExceptionForMediationUnDeclaredFault();

	public InternalMessageContext<N> getMessageContext();

	/**
	 * Contributed data is keyed by task id, and getTaskContributedData returns the whole map.
	 * clearTaskContributedData empties it.
	 */
	public void setTaskContributedData(String taskId, N taskContributedData);

	public Map<String, N> getTaskContributedData();

	/**
	 * Only this overload declares MediationEngineException. The overload that takes an explicit
	 * targetRequest node declares no checked exception.
	 */
	public PlatformRequestMessageHolder<I, U, N, A, S, T, X> getPlatformMessageForTargetOperationRequest(OperationNameKey operationNameKey)
			throws MediationEngineException;

	public PlatformRequestMessageHolder<I, U, N, A, S, T, X> getPlatformMessageForTargetOperationRequest(N targetRequest,
			OperationNameKey operationNameKey);

	/**
	 * Converts the target operation's platform response back into a mediation message. The
	 * operation key identifies which operation produced it.
	 */
	public MediationMessageImpl<I, U, N, A, S, T, X> platformMessageToTargetOperationOutputMediationMessage(
	        PlatformResponseMessageHolder<I, U, N, A, S, T, X> responseMsg, OperationNameKey operationNameKey)
	                throws MediationEngineException;

	public void setExchangeVariable(N mediationExchangeRef);

	public OperationNameKey getTargetOperationNameKey();

	public N getFlowPropertiesNode();
	
	public N getFlowContextNode();

	public WsdlMessageValidator<I, U, N, A, S, T, X> getWSDLMessageValidator();

	public WSDLMessagePartInfo[] getWSDLMessagePartsInfo();

	public XMLValidator<I, U, N, A, S, T, X> getDynamicSchemaValidator();

	public OperationFlow<I, U, N, A, S, T, X> getOperationFlow();

	/**
	 * The three convert methods each prepare the message for a different path. Only the output and
	 * target-fault forms need the target operation key.
	 */
	public void convertMediationMessageForInputPath(MediationPath<I, U, N, A, S, T, X> mediationPath)
			throws MediationEngineException;

	public void convertMediationMessageForOutputPath(MediationPath<I, U, N, A, S, T, X> mediationPath,
			OperationNameKey targetOnKey) throws MediationEngineException;

	public void convertMediationMessageForTargetFaultPath(MediationPath<I, U, N, A, S, T, X> mediationPath,
			OperationNameKey targetOnKey) throws MediationEngineException;

	public void clearTaskContributedData();

	/**
	 * Returns the public Exchange view, for code that must not see these internal methods.
	 */
	public Exchange<N> getPublicExchange();

	public String getCurrentRuleCase();

	public void setCurrentRuleCase(String caseName);

	public RequestContext getRequestContext();

	public Logger getLogger();

	public Transformer<I, U, N, A, S, T, X> getDynamicStylesheetTransformer(String uri);

	/**
	 * Targets and invoke-operation tasks have separate response and fault handlers. The fault-path
	 * variants apply when the invoke happens inside the mediation fault path.
	 */
	public void handleResponseFromTargetOperationMediationTask(MediationPathStatus status);

	/**
	* Handle the response returned from a Mediation Task in the Invoke Operation Mediation Task processing container
	*
	* @param status - The Mediation Path Status
	*/
	void handleResponseFromInvokeOperationMediationTask(MediationPathStatus status);

	/**
	* Handle the fault returned from a Mediation Task in the Invoke Operation Mediation Task processing container
	*
	* @param status - The Mediation Path Status
	* @param mediationEngineException The Exception object to handle
	*/
	public void handleFaultFromInvokeOperationMediationTask(MediationPathStatus status,
	        Exception mediationEngineException);

	/**
	* Handle the fault returned from a Mediation Task in the Invoke Operation Mediation Task processing container in the Mediation Fault Path
	*
	* @param status - The Mediation Path Status
	* @param mediationEngineException The Exception object to handle
	*/
	public void handleFaultFromInvokeOperationMediationTaskInMediationFaultPath(
	        MediationPathStatus status, Exception mediationEngineException);

	/**
	* Handle the response returned from a Mediation Task in the Invoke Operation Mediation Task processing container in the Mediation Fault Path
	*
	* @param status - The Mediation Path Status
	*/
	void handleResponseFromInvokeOperationMediationTaskInMediationFaultPath(
	        MediationPathStatus status);

	/**
	 * Together with getLastExecutedMediationPath, this index records the last task that ran, and
	 * in which path.
	 */
	public int getLastExecutedTaskIndex();

	public void setLastExecutedTaskIndex(int index);

	public MediationPathType getLastExecutedMediationPath();

	public void setLastExecutedMediationPath(MediationPathType pathType);

	public MediationListenerContext<I, U, N, A, S, T, X> getMediationListenerContext();

	public GxProcessingContext<I, U, N, A, S, T, X> getXMLProcessingContext();

	/**
	 * Serializes a node to text, for example for trace or log output.
	 */
	public String getContentAsString(N node);

}
