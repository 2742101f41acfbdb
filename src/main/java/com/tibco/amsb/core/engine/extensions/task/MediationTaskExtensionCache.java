/*
 * Keeps one process-wide registry of mediation task extensions and turns a task context into a
 * runtime task instance. addToCache and removeFromCache update the factory table and the
 * configuration table together, under the task class name taken from the configuration.
 * createRuntimeInstance looks the factory up by the class name of the context's task configuration
 * object, so a task can be created only after its extension was added under that same name.
 */
package com.tibco.amsb.core.engine.extensions.task;

import com.tibco.amf.platform.runtime.extension.context.ComponentContext;
import com.tibco.amsb.core.taskdescriptormodel.MediationTaskExtensionConfiguration;
import com.tibco.mediation.task.rt.Task;
import com.tibco.mediation.task.rt.internal.context.InternalTaskContext;

import java.util.Collection;
import java.util.Hashtable;

import org.slf4j.Logger;

public class MediationTaskExtensionCache<I,U,N extends I,A extends I,S,T,X> {
	
	private Hashtable<String,MediationTaskExtensionFactory> taskFactories;
	private Hashtable<String,MediationTaskExtensionConfiguration> taskConfigurations;
	
	/**
	 * Private so that the holder below makes the single instance; both tables are Hashtables,
	 * whose methods are synchronized.
	 */
	private MediationTaskExtensionCache ()
	{
		 taskFactories = new Hashtable();
		 taskConfigurations = new Hashtable();
	}
	

	/**
	 * INSTANCE is built when this holder is first initialized, which happens on the first
	 * getInstance call.
	 */
	private static class MediationTaskExtensionCacheHolder
	{
		private static final MediationTaskExtensionCache INSTANCE = 
			new MediationTaskExtensionCache ();
	}
	
	public static MediationTaskExtensionCache getInstance()
	{
		return MediationTaskExtensionCacheHolder.INSTANCE;
	}
	
	public void addToCache (String extensionPointName, ComponentContext componentContext, MediationTaskExtensionConfiguration extensionConfig)
	{
		// A second add with the same task class replaces both entries for that key.
		taskFactories.put(extensionConfig.getMediationTaskClass(), new MediationTaskExtensionFactory(extensionPointName, componentContext, extensionConfig));
		taskConfigurations.put(extensionConfig.getMediationTaskClass(), extensionConfig);
	}
	
	public void removeFromCache (MediationTaskExtensionConfiguration extensionConfig)
	{
		taskFactories.remove(extensionConfig.getMediationTaskClass());
		taskConfigurations.remove(extensionConfig.getMediationTaskClass());
	}
	
	public Collection<MediationTaskExtensionConfiguration> getMediationTaskExtensionConfigurations ()
	{
		// This is a live view, so later adds and removes show through it.
		return taskConfigurations.values();
	}
		
	public Task <I,U,N,A,S,T,X> createRuntimeInstance (InternalTaskContext<I,U,N,A,S,T,X> context, Logger logger) throws Exception
	{
		 MediationTaskExtensionFactory factory = taskFactories.get(((Object) context.getTaskConfiguration()).getClass().getName());
		 return factory.createRuntimeInstance(context, logger);
	}
	
	class MediationTaskExtensionFactory 
	{
		String extensionPointName = null;
		ComponentContext componentContext = null;
		MediationTaskExtensionConfiguration extensionConfiguration = null;
		
		MediationTaskExtensionFactory (String extensionPointName, ComponentContext componentContext, MediationTaskExtensionConfiguration extensionConfiguration)
		{
			this.extensionPointName = extensionPointName;
			this.componentContext = componentContext;
			this.extensionConfiguration = extensionConfiguration;
		}
		
		Task <I,U,N,A,S,T,X> createRuntimeInstance (InternalTaskContext<I,U,N,A,S,T,X> context, Logger logger) throws Exception
		{
			String runtimeClassName = extensionConfiguration.getRuntimeClass();
	        // The runtime class named by the configuration is loaded through the registering
	        // component's class loader and created with its no-argument constructor; the context
	        // is set before the logger.
	        Class runtimeClass = componentContext.getClassLoader().loadClass(runtimeClassName);
	        Task <I,U,N,A,S,T,X> runtimeInstance = (Task <I,U,N,A,S,T,X>)runtimeClass.newInstance();
	        runtimeInstance.setContext(context);
	        runtimeInstance.setLogger(logger);
	        return runtimeInstance;
		}
		
	}
	
}
