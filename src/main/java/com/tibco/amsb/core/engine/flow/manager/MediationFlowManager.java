/*
 * Builds and runs the mediation flows of one mediation interface of a component. The constructor
 * first prepares shared state for each data binding type: an XML processing context, custom XPath
 * function groups, flow properties, dynamic stylesheet transformers, dynamic schema validators
 * and, when asked for, WSDL message validators. It then turns each matching operation
 * implementation into an OperationFlow. The input, sub, output, reply and fault paths of each
 * OperationFlow are ordered lists of MediationTaskWrapper, built from the model's Sequences and
 * targets. Flows are cached by operation name, and getOperationFlow hands them out only after
 * start has reached STARTED. stop retries flows that are still in use before forcing them down,
 * and destroy tears every flow down.
 */
package com.tibco.amsb.core.engine.flow.manager;

import com.tibco.amf.platform.runtime.extension.context.ComponentContext;
import com.tibco.amf.sca.model.extensionpoints.Wsdl11InterfaceContextParameter;
import com.tibco.amsb.core.common.EprUtil;
import com.tibco.amsb.core.componentType.MediationInterface;
import com.tibco.amsb.core.componentType.TargetInterface;
import com.tibco.amsb.core.componentType.Wsdl11Interface;
import com.tibco.amsb.core.engine.EngineLoggerUtil;
import com.tibco.amsb.core.engine.EngineMessageBundle;
import com.tibco.amsb.core.engine.MediationEngineException;
import com.tibco.amsb.core.engine.context.MessageExchangePattern;
import com.tibco.amsb.core.engine.databinding.MediationDatabindingUtil;
import com.tibco.amsb.core.engine.databinding.MediationInterfaceDatabindingTypes;
import com.tibco.amsb.core.engine.extensions.task.MediationTaskExtensionCache;
import com.tibco.amsb.core.mediationextmodel.MediationTask;
import com.tibco.amsb.core.mediationextmodel.MediationextmodelFactory;
import com.tibco.amsb.core.mediationmodel.CatchAll;
import com.tibco.amsb.core.mediationmodel.Consume;
import com.tibco.amsb.core.mediationmodel.ConsumeInterface;
import com.tibco.amsb.core.mediationmodel.End;
import com.tibco.amsb.core.mediationmodel.FaultType;
import com.tibco.amsb.core.mediationmodel.Fork;
import com.tibco.amsb.core.mediationmodel.GenerateReply;
import com.tibco.amsb.core.mediationmodel.HandleReply;
import com.tibco.amsb.core.mediationmodel.MediationPathContext;
import com.tibco.amsb.core.mediationmodel.MediationReverseFlow;
import com.tibco.amsb.core.mediationmodel.MediationService;
import com.tibco.amsb.core.mediationmodel.OperationImplementation;
import com.tibco.amsb.core.mediationmodel.ReverseFlow;
import com.tibco.amsb.core.mediationmodel.Sequence;
import com.tibco.amsb.core.mediationmodel.Target;
import com.tibco.amsb.core.mediationmodel.TargetEndpoint;
import com.tibco.amsb.core.mediationmodel.TargetFlow;
import com.tibco.amsb.core.mediationmodel.TargetOperation;
import com.tibco.amsb.core.mediationmodel.ThrowFault;
import com.tibco.amsb.rt.common.transform.Transformer;
import com.tibco.amsb.rt.common.transform.TransformerFactory;
import com.tibco.amsb.rt.common.validate.WsdlMessageValidator;
import com.tibco.amsb.rt.common.validate.XMLValidator;
import com.tibco.amsb.rt.common.validate.XMLValidatorImpl;
import com.tibco.mediation.task.rt.Task;
import com.tibco.mediation.task.rt.context.DataBindingType;
import com.tibco.mediation.task.rt.fault.TaskLifeCycleFault;
import com.tibco.mediation.task.rt.internal.context.InternalMediationFlowDataBindingContext;
import com.tibco.mediation.task.rt.internal.context.MediationPathType;
import com.tibco.mediation.task.rt.internal.context.impl.MediationFlowContextImpl;
import com.tibco.mediation.task.rt.internal.context.impl.MediationOperationContextImpl;
import com.tibco.mediation.task.rt.internal.context.impl.MediationPathContextImpl;
import com.tibco.mediation.task.rt.internal.context.impl.MediationTaskContextImpl;
import com.tibco.mediation.task.rt.internal.extension.InvokeOperationMediationTaskBaseRT;
import com.tibco.mediation.task.rt.internal.impl.SendFaultMediationTaskRT;
import com.tibco.mediation.task.rt.internal.impl.SetTargetDynamicReferenceMediationTaskRT;
import com.tibco.mediation.task.rt.internal.impl.TargetOperationMediationTaskRT;
import com.tibco.neo.localized.LocalizedMessage;
import com.tibco.xml.cxf.runtime.impl.CustomXPathFunctionGroup;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.wsdl.Operation;
import javax.wsdl.OperationType;
import javax.xml.namespace.QName;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.wst.wsdl.PortType;
import org.gxml.sa.GxProcessingContext;
import org.slf4j.Logger;

/**
 * The type parameters are passed unchanged to the processing contexts, task contexts, validators
 * and flows. M appears only in the MediationDatabindingUtil used by the constructor.
 */
public class MediationFlowManager<I, U, N extends I, A extends I, S, T, X, M> {
	// -------------------enum stateType------------------------------------
	enum stateType {
		/**
		 * Lifecycle values kept in mCurrentState. The constructor sets INIT, start moves through
		 * STARTING to STARTED or STARTING_ERROR, stop through STOPPING to STOPPED or
		 * STOPPING_ERROR, and destroy through SHUTTING_DOWN to SHUTDOWN. Only STARTED lets
		 * getOperationFlow return a flow.
		 */
		UNKNOWN, INIT, STARTING, STARTING_ERROR, STARTED, PREPARE_FOR_STOP, STOPPING, STOPPING_ERROR, STOPPED, SHUTTING_DOWN, SHUTDOWN
	};

	// --------------------private fields------------------------------------
	private stateType mCurrentState = stateType.UNKNOWN;

	/**
	 * Flow-wide context built in the constructor from the per-binding flow properties and XPath
	 * function groups. The dynamic resource helpers read the binding types, the flow name and
	 * resource paths from it, so it must exist before they run.
	 */
	private MediationFlowContextImpl<I, U, N, A, S, T, X> mFlowContext = null;

	/**
	 * Name of the mediation interface this manager serves. createOperationPaths keeps only
	 * operation implementations whose interface has this name and puts it into each operation
	 * context, so it is set before that call.
	 */
	private String mMediationInterfaceName = null;

	/** mOperationFlowCache is a Map of <String:operationName, OperationFlow> */
	private Hashtable<String, OperationFlow<I, U, N, A, S, T, X>> mOperationFlowCache;

	// --------------------protected fields------------------------------------
	protected Logger mLogger;

	// --------------------Configurations fields------------------------------------
	private Map<DataBindingType, GxProcessingContext<I, U, N, A, S, T, X>> mXMLProcessingContextMap = null;

	/**
	 * Filled by loadDynamicSchemas with one validator per binding type. It stays empty when the
	 * flow packages no XSD list resource.
	 */
	private Map<DataBindingType, XMLValidator<I, U, N, A, S, T, X>> mSchemaValidatorMap = null;

	/**
	 * Created empty in the constructor. It is filled only when the loadWsdlSchemas marker resource
	 * exists or message validation is enabled. A binding type whose validator failed to build has
	 * no entry.
	 */
	private Map<DataBindingType, WsdlMessageValidator<I, U, N, A, S, T, X>> mWSDLMessageValidatorMap = null;

	/**
	 * For each binding type, a map from stylesheet path, exactly as written in the XSL.list or
	 * XSLT.list resource, to the transformer compiled from that stylesheet.
	 */
	private Map<DataBindingType, Map<String, Transformer<I, U, N, A, S, T, X>>> mDynamicStylesheetTransformersMap = null;

	/**
	 * Flow data binding context for each binding type, obtained from MediationDatabindingUtil. The
	 * constructor reads it only to create each type's XML processing context.
	 */
	private Map<DataBindingType, InternalMediationFlowDataBindingContext<I, U, N, A, S, T, X>> mMediationFlowDataBindingContextMap = null;
	// --------------------private static fields------------------------------------
	private static final String XSL_DYNAMIC_RESOURCE_LIST = "XSL.list";
	private static final String XSLT_DYNAMIC_RESOURCE_LIST = "XSLT.list";
	private static final String XSD_DYNAMIC_RESOURCE_LIST = "XSD.list";
	/**
	 * Folder, under the flow name, that holds the dynamic resource list files.
	 * getDynamicResourcePath builds list paths from it.
	 */
	private static final String DYNAMIC_RESOURCE_ROOT = "mediationDynamicResource/";
	/**
	 * Prefix cut from resolved port type URIs in addPortTypeToList, together with everything
	 * before it.
	 */
	private static final String PLATFORM_RESOURCE = "platform:/resource";
	private static final String SEPARATOR = "/";
	/**
	 * List files hold resource paths separated by commas. Whitespace around a comma stays part of
	 * the path.
	 */
	private static final String COMMA_SEPARATOR = ",";
	/**
	 * Charset used to decode each dynamic stylesheet's bytes. The list files themselves are
	 * decoded with the platform default charset, because they go through new String(byte[]).
	 */
	private static final String DEFAULT_XSLT_ENCODING = "UTF-8";

	// -----------------------------------------------------------
	// public methods
	// -----------------------------------------------------------

	MediationFlowManager(ComponentContext componentContext, MediationInterface mediationServiceInterface,
			MediationService mediationFlowCfg,
			MediationInterfaceDatabindingTypes medDataBindingTypes,
			boolean validateMessageData) throws Exception {
		// Order matters throughout the constructor, since each step reads a map or context built
		// by an earlier one. The logger comes first because the data binding helpers below take it
		// as an argument.
		mLogger = EngineLoggerUtil.getLogger(componentContext.getURI(),
				mediationServiceInterface);

		// This list drives every per-binding loop in the class, and each map built below is keyed
		// by these same types.
		List<DataBindingType> dataBindingTypes = medDataBindingTypes
				.getDatabindingList(componentContext, mLogger);

		// initialize mMediationFlowDataBindingContextMap and get the flow
		// level context for each interface
		MediationDatabindingUtil<I, U, N, A, S, T, X, M> dataBindingUtil = new MediationDatabindingUtil<I, U, N, A, S, T, X, M>();
		// Each type in the list is expected to have an entry here, because the loop below calls
		// createProcessingContext on the looked-up value with no null check.
		mMediationFlowDataBindingContextMap = dataBindingUtil
				.getMediationFlowDataBindingContext(componentContext,
						dataBindingTypes, mLogger);

		Iterator<DataBindingType> dataBindingTypesIterator = dataBindingTypes
				.iterator();

		// initialize mXMLProcessingContextMap for each data binding type
		mXMLProcessingContextMap = new HashMap<DataBindingType, GxProcessingContext<I, U, N, A, S, T, X>>();
		// One processing context per binding type. The later loops, the validators and
		// transformers, and every task context receive these instances through
		// mXMLProcessingContextMap.
		while (dataBindingTypesIterator.hasNext()) {
			DataBindingType dataBindingType = dataBindingTypesIterator.next();
			InternalMediationFlowDataBindingContext<I, U, N, A, S, T, X> medFlowDataBindingCxt = mMediationFlowDataBindingContextMap
					.get(dataBindingType);
			GxProcessingContext<I, U, N, A, S, T, X> pcx = medFlowDataBindingCxt
					.createProcessingContext();
			mXMLProcessingContextMap.put(dataBindingType, pcx);
		}

		// A single CustomXPathFunctionGroupList serves all binding types and is initialized
		// against each type's processing context in turn.
		CustomXPathFunctionGroupList<I, U, N, A, S, T, X> customXPathFunctionGroupList = new CustomXPathFunctionGroupList<I, U, N, A, S, T, X>();

		// The iterator is created again because the previous loop used it up. The same happens
		// before the next loop.
		dataBindingTypesIterator = dataBindingTypes.iterator();
		Map<DataBindingType, Set<CustomXPathFunctionGroup<I, U, N, A, S, T, X>>> customXPathFunctionGroupMap = new HashMap<DataBindingType, Set<CustomXPathFunctionGroup<I, U, N, A, S, T, X>>>();

		while (dataBindingTypesIterator.hasNext()) {
			DataBindingType dataBindingType = dataBindingTypesIterator.next();
			GxProcessingContext<I, U, N, A, S, T, X> pcx = mXMLProcessingContextMap
					.get(dataBindingType);
			// The resulting set is stored per binding type and handed to the flow context below.
			// The stylesheet helper later reads it back through getCustomXPathFunctionGroups.
			Set<CustomXPathFunctionGroup<I, U, N, A, S, T, X>> functionGroupSet = customXPathFunctionGroupList
					.intialize(pcx);
			customXPathFunctionGroupMap.put(dataBindingType, functionGroupSet);
		}

		dataBindingTypesIterator = dataBindingTypes
				.iterator();

		// Flow properties are built per binding type from the same flow model and component
		// context. They differ only in the processing context they are given.
		Map<DataBindingType, MediationFlowProperties<I, U, N, A, S, T, X>> medFlowPropertiesNodeMap = new HashMap<DataBindingType, MediationFlowProperties<I, U, N, A, S, T, X>>();
		while (dataBindingTypesIterator.hasNext()) {
			DataBindingType dataBindingType = dataBindingTypesIterator.next();
			GxProcessingContext<I, U, N, A, S, T, X> pcx = mXMLProcessingContextMap
					.get(dataBindingType);

			MediationFlowProperties<I, U, N, A, S, T, X> medFlowProperties = new MediationFlowProperties<I, U, N, A, S, T, X>(
					pcx, mediationFlowCfg, componentContext, mLogger);

			medFlowPropertiesNodeMap.put(dataBindingType, medFlowProperties);
		}

		// The flow context must be built before the dynamic resource helpers, which read the
		// binding types, the flow name and resource paths from it.
		mFlowContext = new MediationFlowContextImpl<I, U, N, A, S, T, X>(
				componentContext, mediationFlowCfg, medFlowPropertiesNodeMap,
				customXPathFunctionGroupMap, dataBindingTypes, validateMessageData);

		// Create dynamic stylesheet transformers.
		this.createDynamicStylesheetTransformers();

		// Each schema validator gets the flow model's resource set, so the listed schemas are
		// loaded into the same resource set as the model.
		this.loadDynamicSchemas(mediationFlowCfg.eResource().getResourceSet());

		/*
		 * The wsdl schemas are loaded when a loadWsdlSchemas resource is
		 * packaged with the flow or when message data validation is enabled.
		 */
		InputStream is = Thread
				.currentThread()
				.getContextClassLoader()
				.getResourceAsStream(
						URI.decode(mFlowContext.getFlowLocationURI()
								+ (mediationFlowCfg.getName())
								+ "/loadWsdlSchemas"));

		// Created before the condition so that getWSDLMessageValidator returns null instead of
		// failing when no schemas are loaded.
		mWSDLMessageValidatorMap = new HashMap<DataBindingType, WsdlMessageValidator<I, U, N, A, S, T, X>>();
		// The stream only tests whether the marker resource exists; its content is never read.
		// Either the marker or enabled validation is enough to load the schemas.
		if (is != null || validateMessageData == true) {
			loadWSDLMessageSchemas(mediationFlowCfg);
		}
		// Closed right after the check, because nothing else uses the stream.
		if (is != null) {
			is.close();
		}
		// Must be set before createOperationPaths, which filters operation implementations by this
		// name.
		mMediationInterfaceName = mediationServiceInterface.getName();

		// Create an operationFlow instance for every operation in the 'mediationServiceInterface'
		 
		mOperationFlowCache = new Hashtable<String, OperationFlow<I, U, N, A, S, T, X>>();

		// If path creation throws, the constructor fails and INIT is never recorded.
		createOperationPaths(mediationServiceInterface, mediationFlowCfg,
				componentContext);
		mCurrentState = stateType.INIT;
	}

	/**
	 * @returns XMLProcessingContext
	 */
	public GxProcessingContext<I, U, N, A, S, T, X> getXMLProcessingContext(
			DataBindingType dataBindingType) {
		// Returns null for a binding type that was not in the list given to the constructor.
		return mXMLProcessingContextMap.get(dataBindingType);
	}

	/*
	 * Helper method to load WSDL schemas for all data binding types.
	 */
	private void loadWSDLMessageSchemas(
			MediationService mediationFlowCfg) {
		// Builds one WsdlMessageValidator per binding type. Each covers the port types of every
		// mediation interface and every target endpoint of the flow, and a port type is listed
		// only once.
		Iterator<DataBindingType> dataBindingTypesIterator = mFlowContext
				.getDataBindingTypes().iterator();

		while (dataBindingTypesIterator.hasNext()) {
			DataBindingType dataBindingType = dataBindingTypesIterator.next();
			GxProcessingContext<I, U, N, A, S, T, X> pcx = mXMLProcessingContextMap
					.get(dataBindingType);
			// An exception for one binding type is printed and that type is left without a
			// validator. The loop then goes on with the next type.
			try {
				WsdlMessageValidator<I, U, N, A, S, T, X> wsdlMessageValidator = new WsdlMessageValidator<I, U, N, A, S, T, X>(
						pcx, dataBindingType);
				List<PortType> portTypeList = new ArrayList<PortType>();
				HashMap<PortType, URI> initialURIMap = new HashMap<PortType, URI>();

				// Base URI used to resolve each port type's resource URI, made from the flow model
				// resource's own URI.
				URI mediationFlowCfgURI = URI
						.createPlatformResourceURI(mediationFlowCfg.eResource()
								.getURI().toString());
				Iterator<MediationInterface> serviceIntefaces = mediationFlowCfg
						.getInterfaces().iterator();
				while (serviceIntefaces.hasNext()) {
					MediationInterface si = serviceIntefaces.next();
					// Each service interface is cast to Wsdl11Interface, so every interface here
					// is expected to be WSDL 1.1.
					PortType portType = ((Wsdl11Interface) si.getInterface())
							.getPortType();
					addPortTypeToList(portTypeList, portType,
							mediationFlowCfgURI, initialURIMap);
				}

				Iterator<TargetEndpoint> targetEndpoints = mediationFlowCfg
						.getTargetEndpoints().iterator();
				while (targetEndpoints.hasNext()) {
					TargetEndpoint te = targetEndpoints.next();

					// Port types of target endpoints join the same list. A port type shared with a
					// service interface is therefore added and rewritten only once.
					PortType portType = ((Wsdl11Interface) te
							.getAbstractTarget().getInterface()).getPortType();
					addPortTypeToList(portTypeList, portType,
							mediationFlowCfgURI, initialURIMap);

				}

				// The validator is initialized while the port type resources still carry the
				// rewritten URIs set by addPortTypeToList. They are restored right after.
				wsdlMessageValidator.init(portTypeList);

				// restore the original portType resource URIs
				Set<PortType> portTypes = initialURIMap.keySet();
				// Puts back on each port type's resource the URI recorded before addPortTypeToList
				// changed it, leaving the model's resources with their original URIs.
				for (PortType portType : portTypes) {
					URI initialURI = initialURIMap.get(portType);
					portType.eResource().setURI(initialURI);
				}

				mWSDLMessageValidatorMap.put(dataBindingType,
						wsdlMessageValidator);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/*
	 * Helper method that resolves the portType resource URI against the
	 * mediation flow URI, strips the platform resource prefix and adds the
	 * portType to the list if not already added. The original resource URI is
	 * kept in initialURIMap so that it can be restored afterwards.
	 */

	private void addPortTypeToList(List<PortType> portTypeList,
			PortType portType, URI mediationFlowCfgURI,
			HashMap<PortType, URI> initialURIMap) {
		// Membership uses PortType equals. A port type seen before is skipped, so its first
		// recorded original URI is the one restored.
		if (!portTypeList.contains(portType)) {
			// The original URI is recorded before any change, for the restore loop in
			// loadWSDLMessageSchemas.
			URI intitialURI = portType.eResource().getURI();
			initialURIMap.put(portType, intitialURI);
			Resource portTypeResource = portType.eResource();
			// Resolves the port type resource URI against the flow model URI, so a relative WSDL
			// location is placed relative to the flow's platform resource URI.
			URI resolvedURI = portTypeResource.getURI().resolve(
					mediationFlowCfgURI);

			String resolvedURIStr = resolvedURI.toString();
			// Example: 'platform:/resource/proj/svc.wsdl' becomes '/proj/svc.wsdl', and the
			// resource is given that URI. When the resolved string lacks the prefix, the resource
			// keeps its original URI, not the resolved one.
			if (resolvedURIStr != null
					&& resolvedURIStr.indexOf(PLATFORM_RESOURCE) != -1) {
				resolvedURIStr = resolvedURIStr
						.substring(resolvedURIStr.indexOf(PLATFORM_RESOURCE)
								+ PLATFORM_RESOURCE.length());
				portTypeResource.setURI(URI.createURI(resolvedURIStr));
			}
			// The port type is added whether or not its URI was rewritten.
			portTypeList.add(portType);
		}
	}

	/*
	 * Helper method to load schemas
	 */
	private void loadDynamicSchemas(ResourceSet resourceSet) throws Exception {
		// For each binding type, reads the comma-separated XSD list and loads the listed schemas
		// into a new validator stored under that type.
		Iterator<DataBindingType> dataBindingTypesIterator = mFlowContext
				.getDataBindingTypes().iterator();

		// Created before the loop, so the map exists and is empty if the list file is missing.
		mSchemaValidatorMap = new HashMap<DataBindingType, XMLValidator<I, U, N, A, S, T, X>>();

		while (dataBindingTypesIterator.hasNext()) {

			DataBindingType dataBindingType = dataBindingTypesIterator.next();
			GxProcessingContext<I, U, N, A, S, T, X> pcx = mXMLProcessingContextMap
					.get(dataBindingType);
			XMLValidatorImpl<I, U, N, A, S, T, X> impl = new XMLValidatorImpl<I, U, N, A, S, T, X>(
					pcx, dataBindingType);

			// The list path does not depend on the binding type, so every iteration reads the same
			// list file.
			String resourceListPath = getDynamicResourcePath(XSD_DYNAMIC_RESOURCE_LIST);
			resourceListPath = mFlowContext
					.getMediationFlowResourcePath(resourceListPath);

			byte[] packagedStylesheetListContent = getPackagedResourceContent(
					resourceListPath, true);

			// A missing list ends the whole method, not just this iteration. Because the path is
			// the same for every type, no validator is stored for any type.
			if (packagedStylesheetListContent == null) {
				return;
			}
			String packagedSchemaList = new String(
					packagedStylesheetListContent);

			// Example: 'a.xsd,,b.xsd' yields 'a.xsd' and 'b.xsd', because StringTokenizer skips
			// adjacent delimiters. 'a.xsd, b.xsd' yields ' b.xsd' with its leading space.
			java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(
					packagedSchemaList, COMMA_SEPARATOR);

			ArrayList<String> schemaPathList = new ArrayList<String>();

			while (tokenizer.hasMoreTokens()) {
				String dynamicSchemaPath = tokenizer.nextToken();
				if (dynamicSchemaPath != null && !dynamicSchemaPath.equals("")) {
					schemaPathList.add(dynamicSchemaPath);
				}
			}

			// Paths are passed as listed. Loading failures propagate and end construction.
			impl.loadSchemas(resourceSet, schemaPathList);

			mSchemaValidatorMap.put(dataBindingType, impl);
		}
	}

	/*
	 * Helper method to create dynamic stylesheet transformers
	 */
	private void createDynamicStylesheetTransformers() throws Exception {
		// Every binding type gets a transformer map, possibly empty, filled from both the XSL list
		// and the XSLT list.
		Iterator<DataBindingType> dataBindingTypesIterator = mFlowContext
				.getDataBindingTypes().iterator();

		mDynamicStylesheetTransformersMap = new HashMap<DataBindingType, Map<String, Transformer<I, U, N, A, S, T, X>>>();

		while (dataBindingTypesIterator.hasNext()) {
			DataBindingType dataBindingType = dataBindingTypesIterator.next();

			GxProcessingContext<I, U, N, A, S, T, X> pcx = mXMLProcessingContextMap
					.get(dataBindingType);

			Map<String, Transformer<I, U, N, A, S, T, X>> dynamicStylesheetTransformers = new HashMap<String, Transformer<I, U, N, A, S, T, X>>();

			// process both the XSL and the XSLT stylesheet list files
			this.createDynamicStylesheetTransformers(XSL_DYNAMIC_RESOURCE_LIST,
					dataBindingType, pcx, dynamicStylesheetTransformers);
			// Runs after the XSL list and writes into the same map. A path named in both lists
			// ends up with the transformer built from the XSLT list.
			this.createDynamicStylesheetTransformers(
					XSLT_DYNAMIC_RESOURCE_LIST, dataBindingType, pcx,
					dynamicStylesheetTransformers);
			// The map is stored even when both lists are absent. getDynamicStylesheetTransformers
			// then returns an empty map, not null, for this type.
			mDynamicStylesheetTransformersMap.put(dataBindingType,
					dynamicStylesheetTransformers);
		}
	}

	/*
	 * Helper method for createDynamicStylesheetTransformers.
	 */
	private void createDynamicStylesheetTransformers(String listName,
			DataBindingType dataBindingType,
			GxProcessingContext<I, U, N, A, S, T, X> pcx,
			Map<String, Transformer<I, U, N, A, S, T, X>> dynamicStylesheetTransformers)
			throws Exception {
		// Builds transformers for one list file and adds them to the caller's map, keyed by each
		// path as written in the list.
		String resourceListPath = getDynamicResourcePath(listName);
		resourceListPath = mFlowContext
				.getMediationFlowResourcePath(resourceListPath);

		byte[] packagedStylesheetListContent = getPackagedResourceContent(
				resourceListPath, true);

		// An absent list file is not an error here; the caller's map is left as it was.
		if (packagedStylesheetListContent == null) {
			return;
		}
		String packagedStylesheetList = new String(
				packagedStylesheetListContent);

		java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(
				packagedStylesheetList, COMMA_SEPARATOR);

		while (tokenizer.hasMoreTokens()) {
			String dynamicStylesheetPath = tokenizer.nextToken();
			if (dynamicStylesheetPath != null
					& !dynamicStylesheetPath.equals("")) {
				// The set is fetched for every stylesheet, but it is the same set for every entry
				// of this binding type.
				Set<CustomXPathFunctionGroup<I, U, N, A, S, T, X>> functionGroupSet = mFlowContext
						.getCustomXPathFunctionGroups(dataBindingType);
				// Unlike the list file, each listed stylesheet must exist and be non-empty. The
				// read is done with errors not ignored, so a missing stylesheet makes construction
				// fail with a TaskLifeCycleFault.
				String dynamicStylesheet = new String(
						getPackagedResourceContent(dynamicStylesheetPath,
								false), DEFAULT_XSLT_ENCODING);
				// Each stylesheet is compiled against this binding type's processing context and
				// XPath function groups, once at construction.
				Transformer<I, U, N, A, S, T, X> transformer = TransformerFactory
						.create(pcx, functionGroupSet, dynamicStylesheet,
								mLogger);
				dynamicStylesheetTransformers.put(dynamicStylesheetPath,
						transformer);
			}
		}
	}

	/*
	 * Helper method. Reads a packaged resource through the context class
	 * loader.
	 */
	private byte[] getPackagedResourceContent(String path,
			boolean ignoreResourceNotFoundError) throws Exception {
		// Looked up through the current thread's context class loader, so the path is a class
		// loader resource name.
		InputStream is = Thread.currentThread().getContextClassLoader()
				.getResourceAsStream(path);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		// A missing resource is an error unless the caller chose to ignore it.
		if (is == null) {
			// Only a missing resource can be ignored. With the flag set the caller gets null;
			// without it a TaskLifeCycleFault naming the path is thrown.
			if (ignoreResourceNotFoundError == true) {
				return null;
			}
			Object[] formatArgs = new Object[] { path.toString() };
			String expMsg = EngineMessageBundle.FM_FLOW_TASK_INIT_ERROR2.format(formatArgs);
			throw new TaskLifeCycleFault(expMsg);
		}
		try {
			int c;

			// Reads one byte at a time until end of stream, buffering everything in memory.
			while ((c = is.read()) != -1) {
				bos.write(c);
			}

			// An empty resource is an error even when missing resources are ignored, so callers
			// never get a zero-length array.
			if (bos.size() > 0) {
				return bos.toByteArray();
			} else {
				Object[] formatArgs = new Object[] { path.toString() };
				String expMsg = EngineMessageBundle.FM_FLOW_TASK_INIT_ERROR1.format(formatArgs);
				throw new TaskLifeCycleFault(expMsg);
			}
		} catch (Exception exp) {
			// Every failure inside the try, including the empty-resource fault thrown just above,
			// leaves as a new TaskLifeCycleFault wrapping it.
			throw new TaskLifeCycleFault(exp);
		} finally {
			// The stream is closed on every path once it has been opened.
			is.close();
		}
	}

	/*
	 * Helper method.
	 */
	private String getDynamicResourcePath(String listFileName) {
		// Example: flow name 'OrderFlow' and 'XSD.list' give
		// 'OrderFlow/mediationDynamicResource/XSD.list'. Callers then pass this through
		// mFlowContext.getMediationFlowResourcePath before reading it.
		StringBuilder listPath = new StringBuilder();
		listPath.append(mFlowContext.getMediationFlowName());
		listPath.append(SEPARATOR);
		listPath.append(DYNAMIC_RESOURCE_ROOT);
		listPath.append(listFileName);

		return listPath.toString();
	}

	/**
	 * addInvokeTaskToPath
	 * It differs from addTaskToPath() in that a TargetOperationMediationTaskRT instance is created
	 * and initialized in this method for the target operation of the Consume.
	 */
	private void addInvokeTaskToPath(OperationFlow<I, U, N, A, S, T, X> operationFlow, Consume consumeCfg,
			ArrayList<MediationTaskWrapper<I, U, N, A, S, T, X>> pathTaskList,
			ComponentContext componentContext, MediationPathType pathType)
			throws Exception {

		// derive reference name
		String targetReferenceName = null;
		// These values are filled from the ConsumeInterface branch below and passed together into
		// the task's initialize call.
		javax.wsdl.PortType targetPortType = null;
		String targetOperationNameSpaceURI = null;
		String targetOperationLocalName = consumeCfg.getOperationName();
		String dynamicInterfaceEPRkey = null;
		TargetInterface interfaceRef = null;


		// Only ConsumeInterface targets are supported. Any other Consume makes the flow fail with
		// FM_INVALID_CONSUME_MODEL.
		if (consumeCfg instanceof ConsumeInterface) {
			ConsumeInterface consumeInterface = (ConsumeInterface) consumeCfg;
			interfaceRef = consumeInterface.getTargetInterface();
			targetReferenceName = interfaceRef.getName();

			targetPortType = ((Wsdl11Interface) interfaceRef
					.getInterface()).getPortType();

			// The operation namespace comes from the target port type QName and the local name
			// from the Consume. Example: port type {urn:orders}OrderPT and operation 'get' give
			// the QName {urn:orders}get.
			QName interfaceRefPortTypeQName = targetPortType
					.getQName();
			targetOperationNameSpaceURI = interfaceRefPortTypeQName
					.getNamespaceURI();

			// An endpoint reference key is generated only for references wired by implementation.
			// Otherwise it stays null.
			if (interfaceRef.isWiredByImpl()) {
				dynamicInterfaceEPRkey = EprUtil
						.generateEPRNodeName(interfaceRef);
			}

		} else {
			String expMsg = EngineMessageBundle.FM_INVALID_CONSUME_MODEL.format(operationFlow
					.getMediationComponentNameURI(), operationFlow.getServiceInterfaceName(), operationFlow.getMediationOperationName());
			throw new MediationEngineException(expMsg);
		}

		QName targetOperationQName = new QName(targetOperationNameSpaceURI,
				targetOperationLocalName);

		// A null pattern rejects the flow with FM_TARGET_OPERATION_MEP_ERROR, which names the
		// component and the target operation QName.
		MessageExchangePattern targetOperationMEP = EngineLoggerUtil
				.getWSDLOperationMEP(targetPortType, targetOperationLocalName);
		if (targetOperationMEP == null) {
			Object[] formatArgs = new Object[] {
					operationFlow.getMediationComponentName(),
					targetOperationQName.getNamespaceURI(),
					targetOperationQName.getLocalPart() };
			String expMsg = EngineMessageBundle.FM_TARGET_OPERATION_MEP_ERROR.format(formatArgs);
			throw new MediationEngineException(expMsg);
		}

		// Records the target operation's input message information on the flow and gets back the
		// key that is passed to the task.
		OperationNameKey targetOperationNameKey = operationFlow
				.setTargetOperationInputMessageInfo(targetPortType,
						targetOperationLocalName);

		// There is no model task for the invoke, so a MediationTask configuration with a fixed
		// name is created here to back the task context.
		MediationextmodelFactory mediationextmodelFactory = MediationextmodelFactory.eINSTANCE;
		MediationTask mediationTaskCfg = mediationextmodelFactory
				.createMediationTask();
		mediationTaskCfg.setName("TargetOperationMediationTaskRT");
		// The path and task contexts are built the same way as in createMediationTaskInstance,
		// sharing the per-binding processing context map.
		MediationPathContextImpl<I, U, N, A, S, T, X> pathContext = new MediationPathContextImpl<I, U, N, A, S, T, X>(
				operationFlow.getOperationContext(), pathType);

		MediationTaskContextImpl<I, U, N, A, S, T, X> taskContext = new MediationTaskContextImpl<I, U, N, A, S, T, X>(
				mediationTaskCfg, pathContext, mXMLProcessingContextMap);

		// Instantiated directly rather than through MediationTaskExtensionCache, and given all
		// target details before it is wrapped.
		TargetOperationMediationTaskRT<I, U, N, A, S, T, X> targetOperationTaskRT = new TargetOperationMediationTaskRT<I, U, N, A, S, T, X>();
		targetOperationTaskRT.initialize(targetOperationQName,
				componentContext, targetReferenceName,
				targetOperationNameKey, dynamicInterfaceEPRkey,
				targetOperationMEP, interfaceRef, taskContext,
				operationFlow.getLogger());

		MediationTaskWrapper<I, U, N, A, S, T, X> taskWrapper = new MediationTaskWrapper<I, U, N, A, S, T, X>(
				targetOperationTaskRT, taskContext, operationFlow.getLogger());

		// Wrapper initialization follows the task's own initialize call. A failure here propagates
		// with no wrapping message.
		taskWrapper.initMediationTask();

		// Flagged for asynchronous invocation, like the invoke tasks configured in
		// createMediationTaskInstance.
		taskWrapper.setAsyncInvoke();

		// Appended after any tasks already in the list. Callers pass the list built from the
		// Sequence, so the invoke becomes the path's last step.
		pathTaskList.add(taskWrapper);
	}

	// --------------------------------------------------------------------------
	// Create flow configuration known by the implementation
	// --------------------------------------------------------------------------

	private void createOperationPaths(
			MediationInterface mediationServiceInterface,
			MediationService mediationFlowCfg,
			ComponentContext componentContext) throws MediationEngineException {

		// Get the portType from the mediationServiceImpl
		String mediationInterfacePortTypeQNameStr = ((Wsdl11Interface) mediationServiceInterface
				.getInterface()).getPortType().getQName().toString();

		// Any failure other than MediationEngineException is wrapped in FM_FLOW_CREATE_ERROR with
		// the cause kept.
		try {
			EList<OperationImplementation> operationImplList = mediationFlowCfg
					.getOperationImplementations();
			// A flow model with no operation implementations at all is rejected.
			if (operationImplList.size() <= 0) {
				String expMsg = EngineMessageBundle.FM_FLOW_CREATE_ERROR1.format();
				throw new MediationEngineException(expMsg);
			}

			Iterator<OperationImplementation> operationImplIter = operationImplList
					.iterator();
			while (operationImplIter.hasNext()) {
				OperationImplementation operationImplCfg = operationImplIter
						.next();
				// Test if the OperationImplementation is for the requested
				// portTypeQName
				if (mMediationInterfaceName.equals(operationImplCfg
						.getMediationInterface().getName()))		{
					// Both the interface name and the string form of the port type QName must
					// match. An implementation for a same-named interface on another port type is
					// skipped.
					if (mediationInterfacePortTypeQNameStr.equals(((Wsdl11Interface)operationImplCfg
							.getMediationInterface().getInterface()).getPortType().getQName().toString()))	{

					// Context parameters declared on the implementation's WSDL interface are
					// handed to the OperationFlow.
					List<Wsdl11InterfaceContextParameter> ctxParameters=((Wsdl11Interface)operationImplCfg
							.getMediationInterface().getInterface()).getContextParameters();

					// Throws when the operation is not on the service port type, which ends
					// construction.
					MessageExchangePattern mediationOperationMEP = getOperationMEP(
							mediationServiceInterface,
							operationImplCfg.getOperationName());

					// Only IN_OUT and IN_ONLY operations get an operation flow.
					if (mediationOperationMEP != MessageExchangePattern.IN_OUT) {
						// Skipped operations never enter mOperationFlowCache, so getOperationFlow
						// returns null for them.
						if (mediationOperationMEP != MessageExchangePattern.IN_ONLY) {
							continue;
						}
					}

					// Each operation gets its own context, tied to the shared flow context, the
					// interface name and its message exchange pattern.
					MediationOperationContextImpl<I, U, N, A, S, T, X> operationCtx = new MediationOperationContextImpl<I, U, N, A, S, T, X>(
							mFlowContext, mMediationInterfaceName,
							operationImplCfg.getOperationName(),
							mediationOperationMEP);

					OperationFlow<I, U, N, A, S, T, X> operationFlow = new OperationFlow<I, U, N, A, S, T, X>(
							operationCtx,ctxParameters);
					operationFlow
							.setEnableMediationFlowContext(operationImplCfg
									.isEnableMediationFlowContext());

					// For the operation, get the mainTargetFlowCfg. If one does
					// not exist, then generate error.
					TargetFlow mainTargetFlowCfg = operationImplCfg
							.getTargetFlow();
					// A missing main target flow is a model error, not a reason to skip the
					// operation.
					if (mainTargetFlowCfg == null) {
						String expMsg = EngineMessageBundle.FM_FLOW_INVALID_TARGETFLOW_MODEL
								.format(operationCtx.getFlowContext()
										.getComponentNameURI(), operationCtx
										.getInterfaceName(), operationCtx
										.getOperationName(),
										"mainTargetFlowCfg=null");
						throw new MediationEngineException(expMsg);
					}
					// The implementation's mediation context configuration is used for the input
					// main path only.
					MediationPathContext mediationCtxConfig = operationImplCfg.getMediationContextConfig();
                    // -----------------------------------------------
                    // Create the InputMainPath from the
                    // mainTargetFlowCfg.
                    // -----------------------------------------------
                    createInputMainPath(operationFlow, mainTargetFlowCfg,
                            mediationServiceInterface, componentContext,
                            mediationFlowCfg, mediationCtxConfig);

					// -----------------------------------------------
					// Create the ReplyPath from the
					// operationImplCfg.getMediationReverseFlow()
					// -----------------------------------------------
					MediationReverseFlow mediationReverseFlowCfg = operationImplCfg
							.getMediationReverseFlow();
					// Reply and fault paths are optional; the main input path is not.
					if (mediationReverseFlowCfg != null) {
						createReplyPath(operationFlow,
								mediationServiceInterface, componentContext,
								mediationReverseFlowCfg, mediationFlowCfg);
					}


					// -----------------------------------------------
					// Create the mMediationFaultPath (s) from the
					// operationImplCfg.getFaultFlow()
					// -----------------------------------------------
					com.tibco.amsb.core.mediationmodel.FaultFlow faultFlowCfg = operationImplCfg
							.getFaultFlow();
					// The operation-level fault flow becomes mediation fault paths, separate from
					// the target fault paths built per Consume.
					if (faultFlowCfg != null) {
						createMediationFaultPath(operationFlow,
								mediationServiceInterface, componentContext,
								faultFlowCfg, mediationFlowCfg);
					}

					// -----------------------------------------------
					// Place the operationFlow in the cache keyed on operationName
					// -----------------------------------------------
					mOperationFlowCache.put(operationCtx.getOperationName(),
							operationFlow);
				}
			}
			}
		} catch (MediationEngineException exp) {
			// It will be a MediationEngineException, just rethrow it.
			exp.printStackTrace();

			// Rethrown unchanged, after its stack trace is printed, so the specific message from
			// the deeper helpers is kept.
			throw exp;
		} catch (Throwable exp) {
			// The message names the component, the exception class and the interface.
			String expMsg = EngineMessageBundle.FM_FLOW_CREATE_ERROR.format(mFlowContext
					.getComponentNameURI(), exp.getClass().getName(),
					mMediationInterfaceName);
			throw new MediationEngineException(expMsg, exp);
		}
	}

	/*
	 * Create the InputMainPath of the operationFlow from the mainTargetFlow,
	 * and the sub, output and target fault paths for its target.
	 */
	private void createInputMainPath(OperationFlow<I, U, N, A, S, T, X> operationFlow,
			TargetFlow mainTargetFlowCfg,
			MediationInterface mediationServiceInterface,
			ComponentContext componentContext, MediationService mediationFlowCfg,
			MediationPathContext inputPathCtxConfig)
			throws MediationEngineException {
		// -----------------------------------------------
		// Create the implementationTaskList from the
		// mainTargetFlowCfg.getSequence() Tasks
		// -----------------------------------------------
		try {

			// Tasks in a flow are represented as a 'Sequence' defined inside of a TargetFlow which has a defined target
			Sequence inputMainFlowSequenceCfg = mainTargetFlowCfg.getSequence();

			// Creates a task list for the InputMainPath that specifies the arrangement and order in which tasks are traversed
			ArrayList<MediationTaskWrapper<I, U, N, A, S, T, X>> inputMainPathTaskList = createPathFromSequence(operationFlow,
					mediationServiceInterface, componentContext,
					MediationPathType.INPUT_PATH, inputMainFlowSequenceCfg,
					mediationFlowCfg);

			// -----------------------------------------------
			// Process the target object from the mainTargetFlowCfg.
			// -----------------------------------------------
			Target mainTargetCfg = mainTargetFlowCfg.getTarget();
			// The target decides what follows the Sequence tasks. A Fork appends itself and builds
			// sub paths; a Consume appends an invoke and builds output and target fault paths;
			// ThrowFault, GenerateReply and End are appended as the last task.
			if (mainTargetCfg instanceof Fork) {
				Fork forkCfg = (Fork) mainTargetCfg;

				// The Fork is cast to MediationTask and runs as an ordinary task at the end of the
				// main path.
				addTaskToPath(operationFlow,
						mediationServiceInterface, componentContext,
						 MediationPathType.INPUT_PATH,
						(MediationTask) mainTargetCfg, inputMainPathTaskList,
						mediationFlowCfg);

				// -----------------------------------------------
				// Create the sub paths for the alternatives of the fork
				// -----------------------------------------------
				createInputSubPath(operationFlow,
						mediationServiceInterface, forkCfg, componentContext,
						mediationFlowCfg);

			} else if (mainTargetCfg instanceof Consume) {

				// The output and target fault paths of the main Consume are registered under
				// operationFlow.defaultCaseRule. Fork alternatives use their own rule case
				// instead.
				Consume consumeCfg = (Consume) mainTargetCfg;
				addInvokeTaskToPath(operationFlow, consumeCfg, inputMainPathTaskList,
						componentContext,MediationPathType.INPUT_PATH);

				// -----------------------------------------------
				// Create the output path from the Consume Reverse Flow
				// -----------------------------------------------
				createOutputPath(operationFlow, mediationServiceInterface,
						componentContext, operationFlow.defaultCaseRule,
						consumeCfg, mediationFlowCfg);

				// -----------------------------------------------
				// Create the targetFaultPathList from the
				// Consume FaultFlow if provided.
				// -----------------------------------------------
				com.tibco.amsb.core.mediationmodel.FaultFlow faultFlowCfg = consumeCfg
						.getFaultFlow();
				// Called even when the Consume has no FaultFlow, since createTargetFaultPath
				// returns at once on null.
				createTargetFaultPath(operationFlow,
						mediationServiceInterface, componentContext,
						operationFlow.defaultCaseRule, faultFlowCfg,
						consumeCfg, mediationFlowCfg);
			} else if (mainTargetCfg instanceof ThrowFault) {

				addTaskToPath(operationFlow,
						mediationServiceInterface, componentContext,
						MediationPathType.INPUT_PATH,
						(MediationTask) mainTargetCfg, inputMainPathTaskList,
						mediationFlowCfg);

			} else if (mainTargetCfg instanceof GenerateReply) {
				addTaskToPath(operationFlow,
						mediationServiceInterface, componentContext,
						MediationPathType.INPUT_PATH,
						(MediationTask) mainTargetCfg, inputMainPathTaskList,
						mediationFlowCfg);
			} else if (mainTargetCfg instanceof End) {
				addTaskToPath(operationFlow,
						mediationServiceInterface, componentContext,
						MediationPathType.INPUT_PATH,
						(MediationTask) mainTargetCfg, inputMainPathTaskList,
						mediationFlowCfg);
			} else {
				// Any other target type, or no target at all, is a model error. The message
				// includes the target's text or "null".
				MediationOperationContextImpl<I, U, N, A, S, T, X> opCtx = operationFlow
						.getOperationContext();
				if (mainTargetCfg != null) {
					String expMsg = EngineMessageBundle.FM_MAIN_INPUT_FLOW_INVALID_TARGET_MODEL
							.format(opCtx.getFlowContext()
									.getComponentNameURI(), opCtx
									.getInterfaceName(), opCtx
									.getOperationName(),
									"Target =" + mainTargetCfg.toString());
					throw new MediationEngineException(expMsg);
				} else {
					String expMsg = EngineMessageBundle.FM_MAIN_INPUT_FLOW_INVALID_TARGET_MODEL
							.format(opCtx.getFlowContext()
									.getComponentNameURI(), opCtx
									.getInterfaceName(), opCtx
									.getOperationName(), "null");
					throw new MediationEngineException(expMsg);
				}
			}

			// -----------------------------------------------
			// operationFlow.setInputMainPath
			// -----------------------------------------------
			operationFlow.setInputMainPath(inputMainPathTaskList,
					((Wsdl11Interface) mediationServiceInterface.getInterface())
							.getPortType(), inputPathCtxConfig);
		} catch (MediationEngineException exp) {
			// It will be a MediationEngineException, just rethrow it.
			throw exp;
		} catch (Throwable exp) {
			// Unexpected failures become FM_MAIN_INPUT_FLOW_CREATE_ERROR with the cause kept.
			MediationOperationContextImpl<I, U, N, A, S, T, X> opCtx = operationFlow
					.getOperationContext();
			String expMsg = EngineMessageBundle.FM_MAIN_INPUT_FLOW_CREATE_ERROR
					.format(opCtx.getFlowContext().getComponentNameURI(),
							exp.getClass().getName(), opCtx.getInterfaceName(),
							opCtx.getOperationName());
			throw new MediationEngineException(expMsg, exp);
		}

	}

	@SuppressWarnings("unchecked")
	private void createInputSubPath(OperationFlow<I, U, N, A, S, T, X> operationFlow,
			MediationInterface mediationServiceInterface, Fork forkCfg, ComponentContext componentContext, MediationService mediationFlowCfg)
			throws MediationEngineException {

		// Determine the InputSubFlows and the tasks that make-up the subflow
		try {

			// Each alternative of the Fork becomes one sub path registered on the flow under its
			// own rule case.
			EList<TargetFlow> alternativesList = forkCfg.getAlternatives();

			String routeTaskName =  forkCfg.getName();

			Iterator<TargetFlow> alternativesIter = alternativesList.iterator();
			String ruleCase = "";
			while (alternativesIter.hasNext()) {
				TargetFlow subTargetFlowCfg = alternativesIter.next();

				// Example: a fork named 'Route' with alternative 'gold' gives rule case
				// 'Routegold'. The sub path, output path and target fault paths of this
				// alternative are all registered under it.
				ruleCase = routeTaskName + subTargetFlowCfg.getFlowName();

				Sequence inputSubFlowSequenceCfg = subTargetFlowCfg
						.getSequence();

				// Sub path tasks use INPUT_POST_ROUTING_PATH at every nesting depth.
				ArrayList<MediationTaskWrapper<I, U, N, A, S, T, X>> inputSubPathTaskList = createPathFromSequence(operationFlow,
						mediationServiceInterface, componentContext,
						MediationPathType.INPUT_POST_ROUTING_PATH,
						inputSubFlowSequenceCfg, mediationFlowCfg);

				// -----------------------------------------------
				// Process the target object from the subTargetFlowCfg.
				// -----------------------------------------------
				Target subTargetCfg = subTargetFlowCfg.getTarget();
				// A nested Fork recurses. Its alternatives build their rule cases from the nested
				// fork's name only, not from the outer rule case.
				if (subTargetCfg instanceof Fork) {
					Fork subForkCfg = (Fork) subTargetCfg;

					addTaskToPath(operationFlow,
							mediationServiceInterface, componentContext,
							MediationPathType.INPUT_POST_ROUTING_PATH,
							(MediationTask) subForkCfg, inputSubPathTaskList,
							mediationFlowCfg);

					// -----------------------------------------------
					// Create the sub paths for the alternatives of the nested fork
					// -----------------------------------------------
					createInputSubPath(operationFlow, mediationServiceInterface,
							subForkCfg, componentContext, mediationFlowCfg);
				} else if (subTargetCfg instanceof Consume) {
					// Same handling as a main Consume, but the invoke task uses the post-routing
					// path type.
					Consume subConsumeCfg = (Consume) subTargetCfg;
					addInvokeTaskToPath(operationFlow, subConsumeCfg, inputSubPathTaskList,
							componentContext,
							MediationPathType.INPUT_POST_ROUTING_PATH);

					// -----------------------------------------------
					// Create the output path for the InputSubFlow
					// -----------------------------------------------
					createOutputPath(operationFlow, mediationServiceInterface,
							componentContext, ruleCase, subConsumeCfg,
							mediationFlowCfg);

					// -----------------------------------------------
					// Create the targetFaultPathList from the
					// Consume FaultFlow if provided.
					// -----------------------------------------------
					com.tibco.amsb.core.mediationmodel.FaultFlow faultFlowCfg = subConsumeCfg
							.getFaultFlow();
					// The rule case ties these fault paths to this alternative, not to the default
					// case.
					createTargetFaultPath(operationFlow,
							mediationServiceInterface, componentContext,
							ruleCase, faultFlowCfg, subConsumeCfg,
							mediationFlowCfg);
				} else if (subTargetCfg instanceof ThrowFault) {

					addTaskToPath(operationFlow,
							mediationServiceInterface, componentContext,
							MediationPathType.INPUT_POST_ROUTING_PATH,
							(MediationTask) subTargetCfg, inputSubPathTaskList,
							mediationFlowCfg);
				} else if (subTargetCfg instanceof GenerateReply) {
					addTaskToPath(operationFlow,
							mediationServiceInterface,
							componentContext,
							MediationPathType.INPUT_POST_ROUTING_PATH,
							(MediationTask) subTargetCfg,
							inputSubPathTaskList, mediationFlowCfg);
				} else if (subTargetCfg instanceof End) {
					// Add End class instance to the path.
					addTaskToPath(operationFlow,
							mediationServiceInterface,
							componentContext,
							MediationPathType.INPUT_POST_ROUTING_PATH,
							(MediationTask) subTargetCfg,
							inputSubPathTaskList, mediationFlowCfg);
				} else {

					// An unsupported sub target is a model error reported with
					// FM_SUB_INPUT_FLOW_INVALID_TARGET_MODEL.
					MediationOperationContextImpl<I, U, N, A, S, T, X> opCtx = operationFlow
							.getOperationContext();
					String expMsg = EngineMessageBundle.FM_SUB_INPUT_FLOW_INVALID_TARGET_MODEL
							.format(opCtx.getFlowContext()
									.getComponentNameURI(), opCtx
									.getInterfaceName(), opCtx
									.getOperationName(), "subTargetCfg="
									+ subTargetCfg.toString());
					throw new MediationEngineException(expMsg);
				}

				// -----------------------------------------------
				// add the InputSubPathTaskList the SubFlow
				// -----------------------------------------------
				operationFlow.setInputSubPath(ruleCase, inputSubPathTaskList);
			}
		} catch (MediationEngineException exp) {
			// Rethrown unchanged, including errors raised by nested recursive calls.
			throw exp;
		} catch (Throwable exp) {
			// Unexpected failures become FM_SUB_INPUT_FLOW_CREATE_ERROR with the cause kept.
			MediationOperationContextImpl<I, U, N, A, S, T, X> opCtx = operationFlow
					.getOperationContext();
			String expMsg = EngineMessageBundle.FM_SUB_INPUT_FLOW_CREATE_ERROR
					.format(opCtx.getFlowContext().getComponentNameURI(),
							exp.getClass().getName(), opCtx.getInterfaceName(),
							opCtx.getOperationName());
			throw new MediationEngineException(expMsg, exp);
		}

	}

	// ------------------------------------------------------------------------------------------------
	private javax.wsdl.PortType getPortTypeFromConsumeCfg(OperationFlow<I, U, N, A, S, T, X> operationFlow,
			Consume consumeCfg) throws MediationEngineException {
		// Follows the same rule as addInvokeTaskToPath: only ConsumeInterface is accepted, and its
		// target interface is cast to Wsdl11Interface.
		javax.wsdl.PortType portType = null;

		if (consumeCfg instanceof ConsumeInterface) {
			ConsumeInterface consumeInterface = (ConsumeInterface) consumeCfg;
			
			TargetInterface interfaceRef = consumeInterface
					.getTargetInterface();
			portType = ((Wsdl11Interface) interfaceRef
					.getInterface()).getPortType();
			return portType;
		} 
			// Reached only for non-ConsumeInterface targets.
			String expMsg = EngineMessageBundle.FM_INVALID_CONSUME_MODEL.format(operationFlow
						.getMediationComponentNameURI(), operationFlow.getServiceInterfaceName(), operationFlow.getMediationOperationName());
			throw new MediationEngineException(expMsg);
	}

	// ------------------------------------------------------------------------------------------------
	private String getInterfaceNameFromConsumeCfg(OperationFlow<I, U, N, A, S, T, X> operationFlow,
			Consume consumeCfg) throws MediationEngineException {
		// Returns the target interface reference name. createOutputPath and createTargetFaultPath
		// match it against each endpoint's abstract target name.
		String interfaceName = null;

		if (consumeCfg instanceof ConsumeInterface) {
			ConsumeInterface consumeInterface = (ConsumeInterface) consumeCfg;
			TargetInterface interfaceRef = consumeInterface
					.getTargetInterface();
			interfaceName = interfaceRef.getName();
			return interfaceName;
		} 
		String expMsg = EngineMessageBundle.FM_INVALID_CONSUME_MODEL.format(operationFlow
					.getMediationComponentNameURI(), operationFlow.getServiceInterfaceName(), operationFlow.getMediationOperationName());
		throw new MediationEngineException(expMsg);
	}

	// ------------------------------------------------------------------------------------------------
	/**
	 * createOutputPath Create the output (ReversePath) for either the
	 * InputMainFlow or an InputSubFlow
	 * 
	 * @param operationFlow
	 *            is an OperationFlow
	 * @param mediationServiceInterface
	 *            is a MediationInterface
	 * @param componentContext
	 *            is a ComponentContext
	 * @param ruleCase
	 *            is the rule case the output path is registered under
	 * @param consumeCfg
	 *            is the Consume target whose ReverseFlow is used
	 * @param mediationFlowCfg
	 *            is a MediationService
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	private void createOutputPath(OperationFlow<I, U, N, A, S, T, X> operationFlow,
			MediationInterface mediationServiceInterface,
			ComponentContext componentContext, String ruleCase,

			Consume consumeCfg, MediationService mediationFlowCfg)
			throws MediationEngineException {
		// -----------------------------------------------
		// Create the reversePathTaskList from the reverseFlowConfigCfg tasks
		// -----------------------------------------------
		try {
			// Without a ReverseFlow no output path is registered for this rule case.
			ReverseFlow reverseFlowConfigCfg = consumeCfg.getReverseFlow();
			
			if (reverseFlowConfigCfg == null) {
				return;
			}

			Sequence reverseFlowSequenceCfg = reverseFlowConfigCfg
					.getSequence();

			// Output tasks are created with OUTPUT_PATH context.
			ArrayList<MediationTaskWrapper<I, U, N, A, S, T, X>> reversePathTaskList = createPathFromSequence(operationFlow,
					mediationServiceInterface, componentContext,
					MediationPathType.OUTPUT_PATH, reverseFlowSequenceCfg,
					mediationFlowCfg);

			// --------------------------------------------------------
			// The ReverseFlow target, if present, must be an 'End'
			// --------------------------------------------------------

			Target reverseTargetCfg = reverseFlowConfigCfg.getTarget();
			// A ReverseFlow without a target is allowed. When one is present, only End is
			// accepted.
			if (reverseTargetCfg != null) {
				if (reverseTargetCfg instanceof End) {
			
				// The End is appended after the reverse Sequence tasks.
				addTaskToPath(operationFlow,
						mediationServiceInterface, componentContext,
						MediationPathType.OUTPUT_PATH,
						(MediationTask) reverseTargetCfg, reversePathTaskList,
						mediationFlowCfg);
				
			} else{
				MediationOperationContextImpl<I, U, N, A, S, T, X> opCtx = operationFlow
				.getOperationContext();
				String expMsg = EngineMessageBundle.FM_MAIN_OUTPUT_FLOW_INVALID_TARGET_MODEL
				.format(opCtx.getFlowContext()
					.getComponentNameURI(), opCtx
					.getInterfaceName(), opCtx
					.getOperationName(),
					"reverseTargetCfg="
							+ reverseTargetCfg.toString());
				throw new MediationEngineException(
					expMsg);
				}}

			// Get the target portType, interface name and operation name from the consumeCfg
			javax.wsdl.PortType targetPortType = getPortTypeFromConsumeCfg(operationFlow, consumeCfg);
			
			// The interface name and port type together identify which target endpoints belong to
			// this Consume.
			String interfaceName = getInterfaceNameFromConsumeCfg(operationFlow, consumeCfg);
			
			String targetOperationName = consumeCfg.getOperationName();

			// get the targetEndpoint=TargetOperationName(s)
			List<TargetEndpoint> targetEndpoints = mediationFlowCfg.getTargetEndpoints();
			// An endpoint matches when its abstract target has an equal port type and the same
			// name as the Consume's interface reference. A target operation with the Consume's
			// operation name then supplies the context config.
			Iterator<TargetEndpoint> targetEndpointIter = targetEndpoints.iterator();
			// Stays null when no endpoint operation matches. If several match, the last one found
			// wins, because none of the loops stops early.
			MediationPathContext contextConfig = null;
			while (targetEndpointIter.hasNext()) {

				TargetEndpoint targetEndpointCfg = targetEndpointIter.next();
				// Get the targetPortType from the targetEndpoint and match to
				// the target in consumeCfg
				TargetInterface targetInterfaceReference = targetEndpointCfg.getAbstractTarget();

				// Endpoints without an abstract target are skipped.
				if (targetInterfaceReference != null) { // Target Endpoint may have no abstract target.
					if (((Wsdl11Interface) targetInterfaceReference.getInterface())
							.getPortType().equals(targetPortType)) {
						if (targetInterfaceReference.getName().equals(interfaceName)) {
                            // targetEndpoint portType matches the consumeCfg
                            // target Name
                            List<TargetOperation> targetOperationConfig = targetEndpointCfg
                                    .getTargetOperationConfig();
                            if (targetOperationConfig != null) {
                                // Get the targetOperationConfig
                                Iterator<TargetOperation> targetOperationConfigIter = targetOperationConfig
                                        .iterator();
                                while (targetOperationConfigIter.hasNext()) {
                                    TargetOperation targetOperationCfg = targetOperationConfigIter
                                            .next();
                                    String targetOperationNameStr = targetOperationCfg
                                            .getOperationName();
                                    if (targetOperationNameStr
                                            .equals(targetOperationName)) {
                                        // operationName matches the consumeCfg
                                        // name
                                        contextConfig = targetOperationCfg.getContextConfig();
                                    }

                                }
                            }
						}
					}
				}
			}

			// The output path is registered with the rule case, the target port type and operation
			// name, and the matched context config.
			operationFlow.setOutputPath(ruleCase, reversePathTaskList,
					targetPortType, targetOperationName, contextConfig);
		} catch (MediationEngineException exp) {
			// It will be a MediationEngineException, just rethrow it.
			throw exp;
		} catch (Throwable exp) {
			MediationOperationContextImpl<I, U, N, A, S, T, X> opCtx = operationFlow
					.getOperationContext();
			String expMsg = EngineMessageBundle.FM_OUTPUT_FLOW_CREATE_ERROR.format(opCtx
					.getFlowContext().getComponentNameURI(), exp.getClass()
					.getName(), opCtx.getInterfaceName(), opCtx
					.getOperationName());
			throw new MediationEngineException(expMsg, exp);
		}
	}

	// ------------------------------------------------------------------------------------------------

	private void createReplyPath(OperationFlow<I, U, N, A, S, T, X> operationFlow,
			MediationInterface mediationServiceInterface,
			ComponentContext componentContext,
			MediationReverseFlow mediationReverseFlowCfg,
			MediationService mediationFlowCfg)
			throws MediationEngineException {
		// -----------------------------------------------
		// Create the replyPathTaskList from the mediationReverseFlowCfg tasks
		// -----------------------------------------------
		try {
			// It is possible that the mediationReverseFlowCfg is null
			if (mediationReverseFlowCfg == null) {
				return;
			}

			// Handles are processed in list order.
			EList<HandleReply> handleList = mediationReverseFlowCfg.getHandle();

			Iterator<HandleReply> handleListIter = handleList.iterator();
			// Each HandleReply builds its own task list and calls setReplyPath once. How repeated
			// calls combine is decided by OperationFlow.
			while (handleListIter.hasNext()) {
				HandleReply handleReplyCfg = handleListIter.next();

				Sequence handleReplySequenceCfg = handleReplyCfg.getSequence();

				// Reply tasks are created with REPLY_PATH context.
				ArrayList<MediationTaskWrapper<I, U, N, A, S, T, X>> replyPathTaskList = createPathFromSequence(operationFlow,
						mediationServiceInterface, componentContext,
						MediationPathType.REPLY_PATH, handleReplySequenceCfg,
						mediationFlowCfg);

				operationFlow.setReplyPath(replyPathTaskList);
			}
		} catch (MediationEngineException exp) {
			// It will be a MediationEngineException, just rethrow it.
			throw exp;
		} catch (Throwable exp) {
			// Unexpected failures become FM_REPLY_FLOW_CREATE_ERROR with the cause kept.
			MediationOperationContextImpl<I, U, N, A, S, T, X> opCtx = operationFlow
					.getOperationContext();
			String expMsg = EngineMessageBundle.FM_REPLY_FLOW_CREATE_ERROR.format(opCtx
					.getFlowContext().getComponentNameURI(), exp.getClass()
					.getName(), opCtx.getInterfaceName(), opCtx
					.getOperationName());
			throw new MediationEngineException(expMsg, exp);
		}

	}

	// ------------------------------------------------------------------------------------------------
	// Create the target fault paths for the catches and the catchAll of the Consume fault flow

	@SuppressWarnings({ "unchecked", "unused" })
	private void createTargetFaultPath(OperationFlow<I, U, N, A, S, T, X> operationFlow,
			MediationInterface mediationServiceInterface,
			ComponentContext componentContext, String ruleCase,

			com.tibco.amsb.core.mediationmodel.FaultFlow faultFlowCfg,
			Consume consumeCfg, MediationService mediationFlowCfg)
			throws MediationEngineException {
		// -----------------------------------------------
		// Create the fault structures for all targetFault and the catchAll
		// -----------------------------------------------
		try {
			// No FaultFlow means no target fault paths for this rule case.
			if (faultFlowCfg == null) {
				return;
			}

			// Get the target portType, interface name and operation name from the consumeCfg
			javax.wsdl.PortType targetPortType = getPortTypeFromConsumeCfg(
					operationFlow, consumeCfg);
			String interfaceName = getInterfaceNameFromConsumeCfg(
					operationFlow, consumeCfg);
			String targetOperationName = consumeCfg.getOperationName();

			// get the targetEndpoint=TargetOperationName(s)
			List<TargetEndpoint> targetEndpoints = mediationFlowCfg
					.getTargetEndpoints();
			Iterator<TargetEndpoint> targetEndpointIter = targetEndpoints
					.iterator();
			// Same endpoint match as in createOutputPath: stays null without a match, and the last
			// match wins.
			MediationPathContext contextConfig = null;
			while (targetEndpointIter.hasNext()) {

				TargetEndpoint targetEndpointCfg = targetEndpointIter.next();

				// Get the targetPortType from the targetEndpoint and match to the
				// target in consumeCfg
				TargetInterface targetInterfaceReference = targetEndpointCfg
						.getAbstractTarget();
				if (targetInterfaceReference != null) { // Target Endpoint may have no abstract target.
					if (((Wsdl11Interface)targetInterfaceReference.getInterface()).getPortType()
							.equals(targetPortType)) {
						if (targetInterfaceReference.getName().equals(interfaceName)) {
							// targetEndpoint portType matches the consumeCfg target Name
							List<TargetOperation> targetOperationConfig = targetEndpointCfg
									.getTargetOperationConfig();

							if (targetOperationConfig != null) {
								// Get the targetOperationConfig TaskList
								Iterator<TargetOperation> targetOperationConfigIter = targetOperationConfig
										.iterator();
								while (targetOperationConfigIter.hasNext()) {
									TargetOperation targetOperationCfg = targetOperationConfigIter
											.next();
									String targetOperationNameStr = targetOperationCfg
											.getOperationName();
									if (targetOperationNameStr
											.equals(targetOperationName)) {
										// operationName matches the consumeCfg
										// name
										contextConfig = targetOperationCfg
												.getContextConfig();
									}
								}
							}
						}
					}
				}
			}

			// get the Operation corresponding to the targetOperationName from
			// the wsdl definition
			Operation targetOperation = EngineLoggerUtil
					.getWSDLOperationFromPortType(targetPortType,
							targetOperationName);
			// An operation missing from the port type is logged and rejected before any catch path
			// is built.
			if (targetOperation == null) {
				Object[] largs = {
						operationFlow.getMediationComponentNameURI(),
						targetOperationName,
						targetPortType.getQName().getLocalPart() };
				LocalizedMessage errMsg = new LocalizedMessage(
						EngineMessageBundle.FM_TARGET_OPERATION_NOTFOUND_IN_PORTTYPE, largs);
				mLogger.error("", errMsg);
				throw new MediationEngineException(errMsg.getMessage());
			}

			EList<com.tibco.amsb.core.mediationmodel.Catch> catchList = faultFlowCfg.getCatch();
			Iterator<com.tibco.amsb.core.mediationmodel.Catch> catchListIter = catchList.iterator();
			while (catchListIter.hasNext()) {
				com.tibco.amsb.core.mediationmodel.Catch catchCfg = catchListIter.next();
				FaultType faultTypeCfg = catchCfg.getFaultType();
				QName faultMessageQName = faultTypeCfg.getFaultTypeName();

				// set the targetOperationFaultQname from the faultMessageName
				String targetOpFaultLocalName = EngineLoggerUtil
						.getWSDLFaultNameFromFaultMessageRef(targetOperation,
								faultMessageQName);
				QName targetOpFaultQName = null;
				// Example: a catch on fault message {urn:m}ErrMsg, where the operation declares
				// fault 'err' using that message and the port type namespace is urn:p, gets key
				// {urn:p}err. With no such fault, {urn:m}ErrMsg itself is the key.
				if (targetOpFaultLocalName == null) {
					targetOpFaultQName = faultMessageQName;
				} else {
					targetOpFaultQName = new QName(targetPortType.getQName()
							.getNamespaceURI(), targetOpFaultLocalName);
				}

				Sequence catchSequenceCfg = catchCfg.getSequence();
				// Catch tasks are created with TARGET_FAULT_PATH context.
				ArrayList<MediationTaskWrapper<I, U, N, A, S, T, X>> catchPathTaskList = createPathFromSequence(operationFlow,
						mediationServiceInterface, componentContext,
						MediationPathType.TARGET_FAULT_PATH,
						catchSequenceCfg, mediationFlowCfg);
                // -----------------------------------------------
                // The catch target, if present, must be an End or a
                // GenerateReply
                // -----------------------------------------------
                Target catchTargetCfg = catchCfg.getTarget();
				// A catch target may be End or GenerateReply, or absent. Anything else is
				// rejected.
				if (catchTargetCfg != null) {
					if (catchTargetCfg instanceof End) {
						addTaskToPath(operationFlow, mediationServiceInterface,
								componentContext,
								MediationPathType.TARGET_FAULT_PATH,
								(MediationTask) catchTargetCfg,
								catchPathTaskList, mediationFlowCfg);
					} else if (catchTargetCfg instanceof GenerateReply) {
                        // Add GenerateReply class implementation instance to the path.
                        addTaskToPath(operationFlow, mediationServiceInterface,
                                componentContext,
                                MediationPathType.TARGET_FAULT_PATH,
                                (MediationTask) catchTargetCfg,
                                catchPathTaskList, mediationFlowCfg);
                    } else {
						// The message names the unsupported target.
						MediationOperationContextImpl<I, U, N, A, S, T, X> opCtx = operationFlow.getOperationContext();
						String expMsg = EngineMessageBundle.FM_MAIN_TARGET_FAULT_FLOW_INVALID_TARGET_MODEL
								.format(opCtx.getFlowContext().getComponentNameURI(),
										opCtx.getInterfaceName(),
										opCtx.getOperationName(),
										"catchTargetCfg="
												+ catchTargetCfg.toString());
						throw new MediationEngineException(expMsg);
					}
				}

				// Each catch is registered under the rule case and its fault QName, as
				// TARGET_FAULT_PATH.
				operationFlow.setTargetFaultPath(ruleCase, catchPathTaskList,
						targetPortType, targetOperationName,
						targetOpFaultQName, contextConfig, MediationPathType.TARGET_FAULT_PATH);
			}

			// Now process the catchAll from the faultFlowCfg and create that for the target
			CatchAll catchAllCfg = faultFlowCfg.getCatchAll();
			// CatchAll is optional. Without it, only faults matching a catch have a target fault
			// path.
			if (catchAllCfg != null) {
				Sequence catchAllSequenceCfg = catchAllCfg.getSequence();
				// CatchAll tasks are created with TARGET_FAULT_PATH context, while the path itself
				// is registered below as TARGET_CATCH_ALL_FAULT_PATH.
				ArrayList<MediationTaskWrapper<I, U, N, A, S, T, X>> catchAllPathTaskList = createPathFromSequence(
						operationFlow, mediationServiceInterface,
						componentContext,
						MediationPathType.TARGET_FAULT_PATH,
						catchAllSequenceCfg, mediationFlowCfg);
                // -----------------------------------------------
                // The catchAll target, if present, must be an End or a
                // GenerateReply
                // -----------------------------------------------
                Target catchAllTargetCfg = catchAllCfg.getTarget();
				// Same target rule as for a catch: End, GenerateReply, or none.
				if (catchAllTargetCfg != null) {
					if (catchAllTargetCfg instanceof End) {
						addTaskToPath(operationFlow,
								mediationServiceInterface, componentContext,
								MediationPathType.TARGET_FAULT_PATH,
								(MediationTask) catchAllTargetCfg,
								catchAllPathTaskList, mediationFlowCfg);
                    } else if (catchAllTargetCfg instanceof GenerateReply) {
                        addTaskToPath(operationFlow,
                                mediationServiceInterface, componentContext,
                                MediationPathType.TARGET_FAULT_PATH,
                                (MediationTask) catchAllTargetCfg,
                                catchAllPathTaskList, mediationFlowCfg);
					} else {
						MediationOperationContextImpl<I, U, N, A, S, T, X> opCtx = operationFlow
								.getOperationContext();
						String expMsg = EngineMessageBundle.FM_MAIN_TARGET_FAULT_FLOW_INVALID_TARGET_MODEL
								.format(opCtx.getFlowContext()
										.getComponentNameURI(), opCtx
										.getInterfaceName(), opCtx
										.getOperationName(),
										"catchAllTargetCfg="
												+ catchAllTargetCfg.toString());
						throw new MediationEngineException(expMsg);
					}
				}

				// Registered under OperationFlow.catchAllQName in place of a fault QName.
				operationFlow.setTargetFaultPath(ruleCase,
						catchAllPathTaskList, targetPortType,
						targetOperationName, OperationFlow.catchAllQName,
						contextConfig,
						MediationPathType.TARGET_CATCH_ALL_FAULT_PATH);
			}
		} catch (MediationEngineException exp) {
			// It will be a MediationEngineException, just rethrow it.
			throw exp;
		} catch (Throwable exp) {
			// Unexpected failures become FM_FAULT_FLOW_CREATE_ERROR with the cause kept.
			MediationOperationContextImpl<I, U, N, A, S, T, X> opCtx = operationFlow
					.getOperationContext();
			String expMsg = EngineMessageBundle.FM_FAULT_FLOW_CREATE_ERROR.format(
					opCtx.getFlowContext().getComponentNameURI(), exp.getClass()
							.getName(), opCtx.getInterfaceName(),
					opCtx.getOperationName());
			throw new MediationEngineException(expMsg, exp);
		}
	}

	// ------------------------------------------------------------------------------------------------
	@SuppressWarnings({ "unchecked", "unused" })
	private void createMediationFaultPath(OperationFlow<I, U, N, A, S, T, X> operationFlow,
			MediationInterface mediationServiceInterface,
			ComponentContext componentContext,

			com.tibco.amsb.core.mediationmodel.FaultFlow faultFlowCfg,
			MediationService mediationFlowCfg)
			throws MediationEngineException {
		// -----------------------------------------------
		// Create the fault structures for all mediationFault and the catchAll
		// -----------------------------------------------
		try {
			// No FaultFlow means no mediation fault paths for the operation.
			if (faultFlowCfg == null) {
				return;
			}

			EList<com.tibco.amsb.core.mediationmodel.Catch> catchList = faultFlowCfg
					.getCatch();
			Iterator<com.tibco.amsb.core.mediationmodel.Catch> catchListIter = catchList
					.iterator();
			while (catchListIter.hasNext()) {
				com.tibco.amsb.core.mediationmodel.Catch catchCfg = catchListIter
						.next();
				FaultType faultTypeCfg = catchCfg.getFaultType();
				QName faultMessageQName = faultTypeCfg.getFaultTypeName();
				// faultMessageQName will be used to find the catch

				Sequence catchSequenceCfg = catchCfg.getSequence();
				// Mediation fault paths take no rule case; each is registered for the operation as
				// a whole.
				ArrayList<MediationTaskWrapper<I, U, N, A, S, T, X>> catchPathTaskList = createPathFromSequence(
						operationFlow, mediationServiceInterface,
						componentContext,
						MediationPathType.MEDIATION_FAULT_PATH,
						catchSequenceCfg, mediationFlowCfg);
                // -----------------------------------------------
                // The catch target, if present, must be an End
                // -----------------------------------------------
                Target catchTargetCfg = catchCfg.getTarget();
				// Unlike target fault catches, only End is accepted as a target here.
				// GenerateReply is rejected.
				if (catchTargetCfg != null) {
					if (catchTargetCfg instanceof End) {
						addTaskToPath(operationFlow,
								mediationServiceInterface, componentContext,
								MediationPathType.MEDIATION_FAULT_PATH,
								(MediationTask) catchTargetCfg,
								catchPathTaskList, mediationFlowCfg);
					} else {
						MediationOperationContextImpl<I, U, N, A, S, T, X> opCtx = operationFlow
								.getOperationContext();
						String expMsg = EngineMessageBundle.FM_MAIN_MEDIATION_FAULT_FLOW_INVALID_TARGET_MODEL
								.format(opCtx.getFlowContext()
										.getComponentNameURI(), opCtx
										.getInterfaceName(), opCtx
										.getOperationName(),
										"catchTargetCfg="
												+ catchTargetCfg.toString());
						throw new MediationEngineException(expMsg);
					}
				}

				// Keyed directly by the fault message QName, with no mapping to a WSDL fault name
				// as in createTargetFaultPath.
				operationFlow.setMediationFaultPath(catchPathTaskList,
						faultMessageQName,
						MediationPathType.MEDIATION_FAULT_PATH);
			}

			// now process the catchAll from the faultFlowCfg
			CatchAll catchAllCfg = faultFlowCfg.getCatchAll();
			if (catchAllCfg != null) {
				Sequence catchAllSequenceCfg = catchAllCfg.getSequence();
				// CatchAll tasks use MEDIATION_FAULT_PATH context, while the path is registered as
				// MEDIATION_CATCH_ALL_FAULT_PATH.
				ArrayList<MediationTaskWrapper<I, U, N, A, S, T, X>> catchAllPathTaskList = createPathFromSequence(
						operationFlow, mediationServiceInterface,
						componentContext,
						MediationPathType.MEDIATION_FAULT_PATH,
						catchAllSequenceCfg, mediationFlowCfg);
                // -----------------------------------------------
                // The catchAll target, if present, must be an End
                // -----------------------------------------------
                Target catchAllTargetCfg = catchAllCfg.getTarget();
				if (catchAllTargetCfg != null) {
					if (catchAllTargetCfg instanceof End) {
						addTaskToPath(operationFlow,
								mediationServiceInterface, componentContext,
								MediationPathType.MEDIATION_FAULT_PATH,
								(MediationTask) catchAllTargetCfg,
								catchAllPathTaskList, mediationFlowCfg);
					} else {
						MediationOperationContextImpl<I, U, N, A, S, T, X> opCtx = operationFlow
								.getOperationContext();
						String expMsg = EngineMessageBundle.FM_MAIN_MEDIATION_FAULT_FLOW_INVALID_TARGET_MODEL
								.format(opCtx.getFlowContext()
										.getComponentNameURI(), opCtx
										.getInterfaceName(), opCtx
										.getOperationName(),
										"catchAllTargetCfg="
												+ catchAllTargetCfg.toString());
						throw new MediationEngineException(expMsg);
					}
				}

				// Registered under OperationFlow.catchAllQName, the same key the target catch-all
				// uses.
				operationFlow
						.setMediationFaultPath(
								catchAllPathTaskList,
								OperationFlow.catchAllQName,
								MediationPathType.MEDIATION_CATCH_ALL_FAULT_PATH);
			}
		} catch (MediationEngineException exp) {
			// It will be a MediationEngineException, just rethrow it.
			throw exp;
		} catch (Throwable exp) {
			// Shares FM_FAULT_FLOW_CREATE_ERROR with createTargetFaultPath.
			MediationOperationContextImpl<I, U, N, A, S, T, X> opCtx = operationFlow
					.getOperationContext();
			String expMsg = EngineMessageBundle.FM_FAULT_FLOW_CREATE_ERROR.format(opCtx
					.getFlowContext().getComponentNameURI(), exp.getClass()
					.getName(), opCtx.getInterfaceName(), opCtx
					.getOperationName());
			throw new MediationEngineException(expMsg, exp);
		}
	}

	// ---------------------Private utils---------------------------------------------------------
	/**
	 * createPathFromSequence
	 * 
	 * @param operationFlow
	 *            is an OperationFlow
	 * @param mediationServiceInterface
	 *            is a MediationInterface
	 * @param componentContext
	 *            is a ComponentContext
	 * @param pathType
	 *            is a MediationPathType
	 * @param sequence
	 *            is a Sequence
	 * @param mediationService
	 *            is a MediationService
	 * @return result in the form if an ArrayList of MediationTaskWrapper
	 */
	private ArrayList<MediationTaskWrapper<I, U, N, A, S, T, X>> createPathFromSequence(
			OperationFlow<I, U, N, A, S, T, X> operationFlow,
			MediationInterface mediationServiceInterface,
			ComponentContext componentContext,

			MediationPathType pathType, Sequence sequence,
			MediationService mediationService) throws Exception {
		// A new list per call, so each path owns its own task wrappers.
		ArrayList<MediationTaskWrapper<I, U, N, A, S, T, X>> pathTaskList = new ArrayList<MediationTaskWrapper<I, U, N, A, S, T, X>>();

		EList<MediationTask> tasks = sequence.getTasks();
		// Tasks keep the Sequence order, and an empty Sequence yields an empty path. The first
		// task creation failure stops building and propagates.
		for (int i = 0; i < tasks.size(); i++) {
			MediationTask mediationTaskCfg = tasks.get(i);
			addTaskToPath(operationFlow, mediationServiceInterface,
					componentContext, pathType, mediationTaskCfg, pathTaskList,
					mediationService);
		}

		return pathTaskList;
	}

	/**
	 * addTaskToPath
	 * 
	 * @param operationFlow
	 *            is an OperationFlow
	 * @param mediationServiceInterface
	 *            is a MediationInterface
	 * @param componentContext
	 *            is a ComponentContext
	 * @param pathType
	 *            is the MediationPathType of the path the task is added to
	 * @param mediationTaskCfg
	 *            is a MediationTask
	 * @param pathTaskList
	 *            is an ArrayList containing parameters as MediationTaskWrapper
	 * @param mediationService
	 *            is a MediationService
	 */
	private void addTaskToPath(OperationFlow<I, U, N, A, S, T, X> operationFlow,
			MediationInterface mediationServiceInterface,
			ComponentContext componentContext,
			MediationPathType pathType, MediationTask mediationTaskCfg,
			ArrayList<MediationTaskWrapper<I, U, N, A, S, T, X>> pathTaskList,
			MediationService mediationService) throws Exception {
		// -----------------------------------------------
		// Create a new MediationTaskWrapper instance from the
		// mediationTaskCfg
		// -----------------------------------------------
		MediationTaskWrapper<I, U, N, A, S, T, X> taskWrapper = createMediationTaskInstance(operationFlow,
				mediationServiceInterface, pathType, mediationTaskCfg,
				mediationService, componentContext);

		// Appends at the end, so calling this after createPathFromSequence places a target after
		// the Sequence tasks.
		pathTaskList.add(taskWrapper);
	}

	// ------------------------------------------------------------------------------------------------
	/**
	 * createMediationTaskInstance
	 * 
	 * @param operationFlow
	 *            is an OperationFlow
	 * @param mediationServiceInterface
	 *            is a MediationInterface
	 * @param pathType
	 *            is a MediationPathType
	 * @param mediationTaskCfg
	 *            is a MediationTask
	 * @param mediationService
	 *            is a MediationService
	 * @param componentContext
	 *            is a ComponentContext
	 * @return result in the form of a MediationTaskWrapper
	 */

	@SuppressWarnings("unchecked")
	private MediationTaskWrapper<I, U, N, A, S, T, X> createMediationTaskInstance(
			OperationFlow<I, U, N, A, S, T, X> operationFlow,
			MediationInterface mediationServiceInterface,
			MediationPathType pathType, MediationTask mediationTaskCfg,
			MediationService mediationService,
			ComponentContext componentContext) throws Exception {
		String taskName = mediationTaskCfg.getName();
		// The fallback name is used only in the error messages below.
		if (taskName == null) {
			taskName = "UnKnown";
		}
		@SuppressWarnings("rawtypes")
		Task<I, U, N, A, S, T, X> taskRT = null;
		// Each task gets a fresh path context, tying it to the operation context and the path
		// type.
		MediationPathContextImpl<I, U, N, A, S, T, X> pathContext = new MediationPathContextImpl<I, U, N, A, S, T, X>(
				operationFlow.getOperationContext(), pathType);
		// The task context receives the shared per-binding processing context map.
		MediationTaskContextImpl<I, U, N, A, S, T, X> taskContext = new MediationTaskContextImpl<I, U, N, A, S, T, X>(
				mediationTaskCfg, pathContext, mXMLProcessingContextMap);
		// The runtime is created by the extension cache from the task context. Failures other than
		// MediationEngineException become FM_FLOW_TASK_CREATE_ERROR, naming the task and path.
		try {
			// -----------------------------------------------
			// Create the task runtime instance.
			// -----------------------------------------------

			taskRT = MediationTaskExtensionCache.getInstance()
					.createRuntimeInstance(taskContext,
							operationFlow.getLogger());
		} catch (MediationEngineException exp) {
			// It will be a MediationEngineException, just rethrow it.
			throw exp;
		} catch (Throwable exp) {
			MediationOperationContextImpl<I, U, N, A, S, T, X> opCtx = operationFlow
					.getOperationContext();

			Object[] formatArgs = new Object[] { opCtx.getFlowContext()
					.getComponentNameURI(), exp.getClass().getName(), taskName,
					EngineLoggerUtil.getMediationPathName(pathType),
					opCtx.getInterfaceName(), opCtx.getOperationName() };
			String expMsg = EngineMessageBundle.FM_FLOW_TASK_CREATE_ERROR.format(formatArgs);
			throw new MediationEngineException(expMsg, exp);
		}

		// -----------------------------------------------
		// Build the MediationTaskWrapper for the task
		// -----------------------------------------------
		MediationTaskWrapper<I, U, N, A, S, T, X> taskWrapper = null;
		try {
			// Failures while wrapping or initializing become FM_FLOW_TASK_INIT_ERROR, kept apart
			// from creation errors.
			taskWrapper = new MediationTaskWrapper<I, U, N, A, S, T, X>(taskRT,
					taskContext, operationFlow.getLogger());

			// -----------------------------------------------
			// Save the runtime instance in the MediationTaskWrapper
			// Call MediationTaskWrapper.initMediationTask
			// -----------------------------------------------
			taskWrapper.initMediationTask();

		} catch (Exception exp) {
			MediationOperationContextImpl<I, U, N, A, S, T, X> opCtx = operationFlow
					.getOperationContext();
			Object[] formatArgs = new Object[] { opCtx.getFlowContext()
					.getComponentNameURI(), taskName,
					EngineLoggerUtil.getMediationPathName(pathType),
					opCtx.getInterfaceName(), opCtx.getOperationName(),
					exp.getClass().getName() };
			String expMsg = EngineMessageBundle.FM_FLOW_TASK_INIT_ERROR.format(formatArgs);
			throw new MediationEngineException(expMsg, exp);
		}

		// -----------------------------------------------
		// Check for known task types.
		// Known classes are:
		// SendFaultMediationTaskRT
		// InvokeOperationMediationTaskBaseRT
		// SetTargetDynamicReferenceMediationTaskRT
		// TargetOperationMediationTaskRT
		// -----------------------------------------------
		try {
			// Type-specific setup runs after initMediationTask and only for these classes. Any
			// other task is returned as initialized.
			if (taskRT instanceof SendFaultMediationTaskRT) {
				@SuppressWarnings("rawtypes")
				SendFaultMediationTaskRT<I, U, N, A, S, T, X> sendFaultTask = (SendFaultMediationTaskRT) taskRT;
				// The SendFault task is given the mediation interface port type and the operation
				// name.
				sendFaultTask.setFaultName(
						((Wsdl11Interface) mediationServiceInterface
								.getInterface()).getPortType(),
						operationFlow.getMediationOperationName());
			} else if (taskRT instanceof InvokeOperationMediationTaskBaseRT) {
				@SuppressWarnings("rawtypes")
				InvokeOperationMediationTaskBaseRT<I, U, N, A, S, T, X> invokeOperationMediationTaskBaseRT = (InvokeOperationMediationTaskBaseRT) taskRT;
				// Invoke tasks receive the target endpoints of the whole flow and are flagged for
				// asynchronous invocation.
				invokeOperationMediationTaskBaseRT.setTargetInterfaceInfo(componentContext,operationFlow,mediationService.getTargetEndpoints());
				taskWrapper.setAsyncInvoke(); // set the flag for async invoke to
												// true
			} else if (taskRT instanceof SetTargetDynamicReferenceMediationTaskRT) {        // pass the target endpoints to the Set Target Reference task
				List<TargetEndpoint> targetEndpointList = mediationService.getTargetEndpoints();
				@SuppressWarnings("rawtypes")
                SetTargetDynamicReferenceMediationTaskRT<I,U,N,A,S,T,X> SDRTask = (SetTargetDynamicReferenceMediationTaskRT) taskRT;
				// The Set Target Reference task receives the full target endpoint list.
				SDRTask.setPatternVariableStyleSheet(targetEndpointList);
			} else if (taskRT instanceof TargetOperationMediationTaskRT) {
				// Applies to a TargetOperationMediationTaskRT created by the extension cache.
				// addInvokeTaskToPath sets the flag itself for the ones it builds.
				taskWrapper.setAsyncInvoke(); // set the flag for async invoke to
				// true
			}
		} catch (Exception exp) {
			MediationOperationContextImpl<I, U, N, A, S, T, X> opCtx = operationFlow
					.getOperationContext();
			Object[] formatArgs = new Object[] { opCtx.getFlowContext()
					.getComponentNameURI(), taskName,
					EngineLoggerUtil.getMediationPathName(pathType),
					opCtx.getInterfaceName(), opCtx.getOperationName(),
					exp.getClass().getName() };
			// Setup failures become FM_FLOW_TASK_SET_ERROR.
			String expMsg = EngineMessageBundle.FM_FLOW_TASK_SET_ERROR.format(formatArgs);
			throw new MediationEngineException(expMsg, exp);
		}

		return taskWrapper;
	}

	// ------------------------------------------------------------------------------------------------
	/**
	 * getOperationMEP
	 * 
	 * @param serviceInterface
	 *            is a MediationInterface
	 * @param operationName
	 * @return result in the form of a MessageExchangePattern
	 */
	private MessageExchangePattern getOperationMEP(
			MediationInterface serviceInterface, String operationName)
			throws Exception {
		// Read from the WSDL model port type of the service interface, not from the javax.wsdl
		// form.
		PortType portTypeCfg = ((Wsdl11Interface) serviceInterface
				.getInterface()).getPortType();
		EList eOperationsList = portTypeCfg.getEOperations();
		Iterator eOperationsIter = eOperationsList.iterator();
		// The first operation with the requested name wins.
		while (eOperationsIter.hasNext()) {
			org.eclipse.wst.wsdl.Operation operation = (org.eclipse.wst.wsdl.Operation) eOperationsIter.next();
			if (operationName.equals(operation.getName())) {

				OperationType opType = operation.getStyle();
				// Maps the WSDL style to a pattern: ONE_WAY to IN_ONLY, REQUEST_RESPONSE to
				// IN_OUT, SOLICIT_RESPONSE to OUT_IN and NOTIFICATION to OUT_ONLY.
				if (opType == OperationType.ONE_WAY) {
					return MessageExchangePattern.IN_ONLY;
				} else if (opType == OperationType.REQUEST_RESPONSE) {
					return MessageExchangePattern.IN_OUT;
				} else if (opType == OperationType.SOLICIT_RESPONSE) {
					return MessageExchangePattern.OUT_IN;
				} else if (opType == OperationType.NOTIFICATION) {
					return MessageExchangePattern.OUT_ONLY;
				}
				// A found operation with any other style, or none, gives UNKNOWN, which
				// createOperationPaths skips.
				return MessageExchangePattern.UNKNOWN;
			}
		}
		// An operation name missing from the port type is an error rather than UNKNOWN.
		Object[] formatArgs = new Object[] { mFlowContext.getComponentNameURI(),
				serviceInterface.getName(), operationName };
		String expMsg = EngineMessageBundle.FM_MEDIATION_OPERATION_MEP_ERROR.format(formatArgs);
		throw new MediationEngineException(expMsg);
	}

	// ------------------------------------------------------------------------------------------------
	public OperationFlow<I, U, N, A, S, T, X> getOperationFlow(
			String operationName) throws Exception {
		// Flows are handed out only in STARTED. An unknown operation name in that state returns
		// null.
		if (mCurrentState == stateType.STARTED) {
			return mOperationFlowCache
					.get(operationName);
		} else {
			// The message arguments include the qualified operation name and the component URI
			// twice.
			Object[] largs = { mMediationInterfaceName + "." + operationName,
					mFlowContext.getComponentNameURI(),
					mFlowContext.getComponentNameURI(), mMediationInterfaceName,
					operationName };
			LocalizedMessage errMsg = new LocalizedMessage(
					EngineMessageBundle.FM_FLOWMANAGER_NOT_IN_STARTED_STATE, largs);
			mLogger.error("", errMsg);
			// The failure is logged and also thrown with the same text.
			throw new Exception(errMsg.getMessage());
		}
	}

	// ------------------------------------------------------------------------------------------------
	public String getMediationComponentName() {
		// Read from the flow context built in the constructor.
		return mFlowContext.getComponentName();
	}

	// ------------------------------------------------------------------------------------------------
	public String getMediationInterfaceName() {
		return mMediationInterfaceName;
	}

	// ------------------------------------------------------------------------------------------------
	/**
	 * @returns the mLogger
	 */
	public Logger getLogger() {
		return mLogger;
	}

	// ------------------------------------------------------------------------------------------------
	/**
	 * start Start every operation flow of the mediation interface. If one of
	 * them fails to start, the operation flows already started are stopped
	 * again and the exception is rethrown.
	 * 
	 * @throws Exception
	 */
	synchronized public void start() throws Exception {
		// Names are recorded as flows start, so a rollback stops only the flows that really
		// started.
		ArrayList<String> startedOperationNames = new ArrayList<String>();
		mCurrentState = stateType.STARTING;
		// Hashtable key order is unspecified, so flows start in no defined order.
		Enumeration<String> operationNameList = mOperationFlowCache.keys();
		while (operationNameList.hasMoreElements()) {

			String operationName = operationNameList.nextElement();
			OperationFlow<I, U, N, A, S, T, X> operationFlow = mOperationFlowCache
					.get(operationName);
			try {
				operationFlow.start();
				startedOperationNames.add(operationName);
			} catch (Exception exp) {
				// The state stays STARTING_ERROR after the rethrow.
				mCurrentState = stateType.STARTING_ERROR;
				// stop the started flows
				for (int i = 0; i < startedOperationNames.size(); i++) {
					// Rollback errors are ignored so that every started flow gets a stop call. The
					// original start failure is what is rethrown.
					try {
						operationFlow = mOperationFlowCache.get(startedOperationNames
								.get(i));
						operationFlow.stop();
					} catch (Exception ignore) {
					}
				}
				throw exp;
			}
		}
		// Reached only when every cached flow has started. An empty cache goes straight to
		// STARTED.
		mCurrentState = stateType.STARTED;
	}

	private ArrayList<String> stopOperationFlows(
			ArrayList<String> operationNameList, boolean forceStop)
			throws Exception {
		// Collects the names of flows still in use, which the caller retries.
		ArrayList<String> inUseOperationNames = new ArrayList<String>();
		int size = operationNameList.size();
		for (int i = 0; i < size; i++) {
			String operationName = operationNameList.get(i);
			OperationFlow<I, U, N, A, S, T, X> operationFlow = mOperationFlowCache
					.get(operationName);
			// A flow in use is only prepared for stop and returned for retry, unless forceStop is
			// set. With forceStop, every listed flow is stopped. An exception from any flow ends
			// the loop.
			if (operationFlow.getUseCount() > 0 && !forceStop) {
				operationFlow.prepareForStop();
				inUseOperationNames.add(operationName);
			} else {
				operationFlow.stop();
			}
		}
		return inUseOperationNames;
	}

	// ------------------------------------------------------------------------------------------------
	/**
	 * stop Stop every operation flow of the mediation interface. Operation
	 * flows still in use are retried every 30 seconds for up to secondsToWait
	 * seconds and then forced to stop.
	 * 
	 * @param secondsToWait
	 */
	@SuppressWarnings("unchecked")
	synchronized public void stop(int secondsToWait) throws Exception {
		ArrayList<String> operationNameList = new ArrayList<String>();
		Enumeration<String> operationNameEnum = mOperationFlowCache.keys();
		// Set before the names are copied, so the state is STOPPING for the whole retry loop.
		mCurrentState = stateType.STOPPING;
		while (operationNameEnum.hasMoreElements()) {
			operationNameList.add(operationNameEnum.nextElement());
		}
		// Example: secondsToWait 90 gives 4 attempts, while 0 or 29 gives 1.
		int maxAttemptCount = (secondsToWait / 30) + 1;
		int attemptCount = 1;
		// Ends early once no flow is in use.
		while ((operationNameList.size() > 0) && (attemptCount <= maxAttemptCount)) {
			// call stop on each operation flow
			try {
			// Each pass retries only the flows still in use after the previous pass.
			operationNameList = stopOperationFlows(operationNameList, false);
			} catch (Exception exp) {
				// Any exception from a flow aborts stopping with STOPPING_ERROR and leaves the
				// remaining flows untouched.
				mCurrentState = stateType.STOPPING_ERROR;
				throw exp;
			}
			int opNameListSize = operationNameList.size();
			// The sleep follows the last attempt too when flows remain. For 90 seconds that means
			// up to four 30-second sleeps, 120 seconds in all, before the forced stop.
			if (opNameListSize > 0)
				try {
					StringBuffer opNameBuf = new StringBuffer();
					for (int i = 0; i < opNameListSize; i++)
						opNameBuf.append(operationNameList.get(i) + ", ");
					// The debug message reports the attempt number, the maximum, the interface,
					// the component and the remaining operation names.
					Object[] largs = { attemptCount, maxAttemptCount,
							mMediationInterfaceName,
							mFlowContext.getComponentNameURI(),
							operationNameList.toString() };
					LocalizedMessage logMsg = new LocalizedMessage(
							EngineMessageBundle.FM_OPERATION_FLOWS_STOP_ATTEMPT,
							largs);
					mLogger.debug("", logMsg);
					// An interrupt cuts the wait short and is swallowed, and the next attempt runs
					// at once.
					Thread.sleep(30000);
				} catch (InterruptedException ignore) {
				}
			attemptCount++;
		}

		// The stop attempts are exhausted and there are still operation
		// flows with requests in process.  Therefore force them to stop.
		if (operationNameList.size() > 0)
			stopOperationFlows(operationNameList, true);

		// Reached only if no stop call threw. A throw from the forced pass leaves the state at
		// STOPPING.
		mCurrentState = stateType.STOPPED;
	}

	// ------------------------------------------------------------------------------------------------
	/**
	 * destroy
	 */
	@SuppressWarnings("unchecked")
	synchronized public void destroy() throws Exception {
		// Iterates flows directly, whatever their state. destroy does not require a prior stop.
		Enumeration<OperationFlow<I, U, N, A, S, T, X>> operationEnum = mOperationFlowCache
				.elements();
		Exception firstDestroyException = null;
		mCurrentState = stateType.SHUTTING_DOWN;
		while (operationEnum.hasMoreElements()) {
			OperationFlow<I, U, N, A, S, T, X>  operationFlow = operationEnum
					.nextElement();
			try {
				// Every flow gets a destroy call even after an earlier one fails, and only the
				// first exception is kept.
				operationFlow.destroy();
			} catch (Exception exp) {
				if (firstDestroyException == null) {
					firstDestroyException = exp;
				}
			}
		}
		// SHUTDOWN is set before the first failure is rethrown, so a failed destroy still ends in
		// SHUTDOWN.
		mCurrentState = stateType.SHUTDOWN;
		if (firstDestroyException != null) {
			throw firstDestroyException;
		}
	}

	public Map<String, Transformer<I, U, N, A, S, T, X>> getDynamicStylesheetTransformers(
			DataBindingType dataBindingType) {
		// Null for a binding type not in the constructor's list, and an empty map when neither an
		// XSL nor an XSLT list was packaged.
		return mDynamicStylesheetTransformersMap.get(dataBindingType);
	}

	public XMLValidator<I, U, N, A, S, T, X> getDynamicSchemaValidator(
			DataBindingType dataBindingType) {
		// Null when no XSD list was packaged, because loadDynamicSchemas then stores no validator.
		return mSchemaValidatorMap.get(dataBindingType);
	}

	public WsdlMessageValidator<I, U, N, A, S, T, X> getWSDLMessageValidator(
			DataBindingType dataBindingType) {
		// Null unless the marker resource was present or validation was enabled, and also when
		// this type's validator failed to build.
		return mWSDLMessageValidatorMap.get(dataBindingType);
	}
}
