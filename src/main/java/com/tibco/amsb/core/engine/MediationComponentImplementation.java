/*
 * Runs the mediation flows of one component for the host platform. The constructor records the
 * built-in task runtimes in the shared MediationTaskExtensionCache and the given data binding
 * types in mDataBindingTypes, which later calls ask for their binding list. init gathers the
 * reference proxies per binding, then for each service interface builds one listener per binding,
 * puts them with a flow manager into a MediationListenerHolder and stores the holder under the
 * interface name. createServiceMetadata, start, stop and destroy all work from those stored
 * holders, so they depend on init having run.
 */
package com.tibco.amsb.core.engine;

import com.tibco.amf.platform.runtime.extension.context.ComponentContext;
import com.tibco.amf.platform.runtime.extension.databinding.DataBindingMetadata;
import com.tibco.amf.platform.runtime.extension.implementation.ComponentServiceMetadata;
import com.tibco.amf.platform.runtime.extension.support.GenericBusinessInterface;
import com.tibco.amsb.core.componentType.MediationInterface;
import com.tibco.amsb.core.componentType.Wsdl11Interface;
import com.tibco.amsb.core.engine.databinding.MediationDatabindingUtil;
import com.tibco.amsb.core.engine.databinding.MediationInterfaceDatabindingTypes;
import com.tibco.amsb.core.engine.databinding.MediationListenerHolder;
import com.tibco.amsb.core.engine.databinding.MediationListenerType;
import com.tibco.amsb.core.engine.extensions.task.MediationTaskExtensionCache;
import com.tibco.amsb.core.engine.flow.manager.MediationFlowManagerFactory;
import com.tibco.amsb.core.mediationmodel.impl.EndImpl;
import com.tibco.amsb.core.mediationmodel.impl.ForkImpl;
import com.tibco.amsb.core.mediationmodel.impl.GenerateReplyImpl;
import com.tibco.amsb.core.mediationmodel.impl.SendFaultImpl;
import com.tibco.amsb.core.mediationmodel.impl.ThrowFaultImpl;
import com.tibco.amsb.core.taskdescriptormodel.MediationTaskExtensionConfiguration;
import com.tibco.amsb.core.taskdescriptormodel.TaskdescriptormodelFactory;
import com.tibco.amsb.task.invokeopmediationtaskmodel.impl.InvokeOperationMediationTaskImpl;
import com.tibco.amsb.task.sdrmediationtaskmodel.impl.SetDynamicReferenceMediationTaskImpl;
import com.tibco.mediation.task.rt.context.DataBindingType;
import com.tibco.mediation.task.rt.internal.extension.InvokeOperationMediationTaskRT;
import com.tibco.mediation.task.rt.internal.impl.EndMediationTaskRT;
import com.tibco.mediation.task.rt.internal.impl.ForkMediationTaskRT;
import com.tibco.mediation.task.rt.internal.impl.GenerateReplyMediationTaskRT;
import com.tibco.mediation.task.rt.internal.impl.SendFaultMediationTaskRT;
import com.tibco.mediation.task.rt.internal.impl.SetDynamicReferenceMediationTaskRT;
import com.tibco.mediation.task.rt.internal.impl.ThrowFaultMediationTaskRT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * The component implementation that the host platform calls. From the host's ComponentContext it
 * registers the engine's own task runtimes, answers the host for reference and service metadata,
 * builds per service interface the listeners and the flow manager, and starts, stops and
 * destroys the flows.
 * The host calls, in this order: the constructor, createReferenceMetadata for each reference (and
 * then hands the reference proxies in through the context), init, createServiceMetadata for each
 * service interface, start, stop and destroy.
 */
public class MediationComponentImplementation<I, U, N extends I, A extends I, S, T, X, M> {

	/**
	 * Passed together with the component context as the key of each task registration in
	 * MediationTaskExtensionCache.
	 */
	public static final String TASK_EXTENSION_POINT = "com.tibco.amsb.core.engine.mediationTask";

	private final ComponentContext mComponentContext;
	/**
	 * Collects the binding types given to the constructor; the list it returns gives the order of
	 * the metadata entries and of each interface's listeners.
	 */
	private final MediationInterfaceDatabindingTypes mDataBindingTypes = new MediationInterfaceDatabindingTypes();
	private final boolean mValidateMessageData;
	private final MediationDatabindingUtil<I, U, N, A, S, T, X, M> mDatabindingUtil = new MediationDatabindingUtil<I, U, N, A, S, T, X, M>();
	/**
	 * A LinkedHashMap, so start, stop and destroy visit the flows in the order init stored them;
	 * two service interfaces with the same name would leave only the later holder.
	 */
	private final Map<String, MediationListenerHolder<I, U, N, A, S, T, X, M>> mListenerHolders = new LinkedHashMap<String, MediationListenerHolder<I, U, N, A, S, T, X, M>>();
	private final Logger mLogger;

	/**
	 * @param dataBindingTypes the bindings in which the host delivers and takes messages
	 */
	public MediationComponentImplementation(ComponentContext componentContext, boolean validateMessageData,
			DataBindingType... dataBindingTypes) {
		mComponentContext = componentContext;
		mValidateMessageData = validateMessageData;
		// The logger is named after the component, so the messages of this engine instance are
		// logged under the component's name.
		mLogger = EngineLoggerUtil.getLogger(componentContext.getComponentName());
		// Each call pairs the model class of a built-in task with the runtime class that executes
		// it, both by class name; all seven are registered before init builds any flow.
		registerTaskRuntime(EndImpl.class, EndMediationTaskRT.class);
		registerTaskRuntime(GenerateReplyImpl.class, GenerateReplyMediationTaskRT.class);
		registerTaskRuntime(ThrowFaultImpl.class, ThrowFaultMediationTaskRT.class);
		registerTaskRuntime(SendFaultImpl.class, SendFaultMediationTaskRT.class);
		registerTaskRuntime(ForkImpl.class, ForkMediationTaskRT.class);
		registerTaskRuntime(InvokeOperationMediationTaskImpl.class, InvokeOperationMediationTaskRT.class);
		registerTaskRuntime(SetDynamicReferenceMediationTaskImpl.class, SetDynamicReferenceMediationTaskRT.class);
		for (DataBindingType dataBindingType : dataBindingTypes) {
			mDataBindingTypes.addDatabindingType(dataBindingType);
		}
	}

	private void registerTaskRuntime(Class<?> taskConfigurationClass, Class<?> runtimeClass) {
		MediationTaskExtensionConfiguration extensionConfig = TaskdescriptormodelFactory.eINSTANCE.createMediationTaskExtensionConfiguration();
		extensionConfig.setMediationTaskClass(taskConfigurationClass.getName());
		extensionConfig.setRuntimeClass(runtimeClass.getName());
		// The configuration goes into the shared cache, where the engine finds the runtime class
		// for a task's model class.
		MediationTaskExtensionCache.getInstance().addToCache(TASK_EXTENSION_POINT, mComponentContext, extensionConfig);
	}

	/**
	 * @return per data binding, the business interface that the host's proxy for this reference
	 *         implements
	 */
	public DataBindingMetadata[] createReferenceMetadata(String referenceName) throws MediationEngineException {
		// The binding list is asked for on each call, so the array has one entry per binding type,
		// in list order; for example two binding types give a two-element array.
		List<DataBindingType> dataBindingTypes = mDataBindingTypes.getDatabindingList(mComponentContext, mLogger);
		DataBindingMetadata[] metadata = new DataBindingMetadata[dataBindingTypes.size()];
		for (int i = 0; i < metadata.length; i++) {
			// Entry i describes the proxy interface for binding type i, so metadata and bindings
			// match by index.
			metadata[i] = mDatabindingUtil.createDatabindingReferenceMetadata(mComponentContext, referenceName,
					dataBindingTypes.get(i), mLogger);
		}
		return metadata;
	}

	/**
	 * Gets the reference proxies and builds, per service interface of the flow, the listeners of
	 * every data binding and their flow manager.
	 */
	public void init() throws Exception {
		List<DataBindingType> dataBindingTypes = mDataBindingTypes.getDatabindingList(mComponentContext, mLogger);
		// Maps each binding type to its proxies by name; built once here and shared by the
		// listeners of every service interface.
		Map<DataBindingType, Map<String, GenericBusinessInterface<?>>> referenceProxies = new HashMap<DataBindingType, Map<String, GenericBusinessInterface<?>>>();
		for (DataBindingType dataBindingType : dataBindingTypes) {
			referenceProxies.put(dataBindingType, mDatabindingUtil.getDatabindingReferenceProxies(mComponentContext,
					mComponentContext.getReferenceInterfaces(), dataBindingType, mLogger));
		}
		// The factory supplies the service interfaces of the flow and creates one flow manager for
		// each of them.
		MediationFlowManagerFactory<I, U, N, A, S, T, X, M> factory = new MediationFlowManagerFactory<I, U, N, A, S, T, X, M>(mLogger, mComponentContext);
		for (MediationInterface serviceInterface : factory.getServiceInterfaces()) {
			// One listener per binding type, in list order; each gets the whole proxy map and the
			// interface's port type.
			List<MediationListenerType<I, U, N, A, S, T, X, M>> listeners = new ArrayList<MediationListenerType<I, U, N, A, S, T, X, M>>();
			for (DataBindingType dataBindingType : dataBindingTypes) {
				listeners.add(mDatabindingUtil.createDatabindingListener(mComponentContext, referenceProxies, dataBindingType,
						((Wsdl11Interface) serviceInterface.getInterface()).getPortType(), mLogger));
			}
			// All listeners of one interface share this holder, so every binding of the interface
			// feeds the same flow manager.
			MediationListenerHolder<I, U, N, A, S, T, X, M> holder = new MediationListenerHolder<I, U, N, A, S, T, X, M>(listeners, mLogger);
			// The flow manager also gets the binding types and the validation flag given to the
			// constructor.
			holder.setMediationFlow(factory.createFlowManager(mComponentContext, serviceInterface, mDataBindingTypes, mValidateMessageData));
			mListenerHolders.put(serviceInterface.getName(), holder);
		}
	}

	/**
	 * @return the service objects of the service interface, one per data binding
	 */
	public ComponentServiceMetadata[] createServiceMetadata(String serviceInterfaceName) {
		// A name that init did not store gives a null holder and a NullPointerException, so this
		// works only after init and only for the flow's service interface names.
		return mDatabindingUtil.createDatabindingServiceMetadata(mComponentContext, serviceInterfaceName,
				mListenerHolders.get(serviceInterfaceName).getMediationListeners());
	}

	public void start() throws Exception {
		// Flows start in insertion order; an exception from one holder ends the loop, so later
		// flows are not started.
		for (MediationListenerHolder<I, U, N, A, S, T, X, M> holder : mListenerHolders.values()) {
			holder.startMediationFlow();
		}
	}

	public void stop() throws Exception {
		// Same order as start; a failure here leaves the later flows running.
		for (MediationListenerHolder<I, U, N, A, S, T, X, M> holder : mListenerHolders.values()) {
			holder.stopMediationFlow();
		}
	}

	public void destroy() throws Exception {
		// A failure here leaves the later flows not destroyed.
		for (MediationListenerHolder<I, U, N, A, S, T, X, M> holder : mListenerHolders.values()) {
			holder.destroyMediationFlow();
		}
	}
}
