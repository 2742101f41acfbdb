/*
 * Stand-in for the host platform's extension API: what the host tells a component implementation
 * about its component. The host (the example, or a test) builds it and fills it.
 */
package com.tibco.amf.platform.runtime.extension.context;

import com.tibco.amf.sca.model.extensionpoints.Interface;

import java.util.HashMap;
import java.util.Map;

/**
 * The component's URI and names, class loader, property values, implementation model, reference
 * interfaces and reference proxies.
 */
public class ComponentContext {

	private final String mURI;
	private final String mComponentName;
	private final String mApplicationName;
	private final String mEnvironmentName;
	private final String mNodeName;
	private final ClassLoader mClassLoader;
	private Object mImplementation;
	private final Map<String, Object> mProperties = new HashMap<String, Object>();
	private final Map<String, Interface> mReferenceInterfaces = new HashMap<String, Interface>();
	private final Map<String, Object> mServices = new HashMap<String, Object>();

	public ComponentContext(String uri, String componentName, String applicationName,
			String environmentName, String nodeName, ClassLoader classLoader) {
		mURI = uri;
		mComponentName = componentName;
		mApplicationName = applicationName;
		mEnvironmentName = environmentName;
		mNodeName = nodeName;
		mClassLoader = classLoader;
	}

	public String getURI() {
		return mURI;
	}

	public String getComponentName() {
		return mComponentName;
	}

	public String getApplicationName() {
		return mApplicationName;
	}

	public String getEnvironmentName() {
		return mEnvironmentName;
	}

	public String getNodeName() {
		return mNodeName;
	}

	public ClassLoader getClassLoader() {
		return mClassLoader;
	}

	/**
	 * @param implementation the component's implementation model
	 */
	public void setImplementation(Object implementation) {
		mImplementation = implementation;
	}

	public ImplementationContext getImplementationContext() {
		return new ImplementationContext(mImplementation);
	}

	public void setProperty(String name, Object value) {
		mProperties.put(name, value);
	}

	/**
	 * @return the value of the property if it is an instance of type (a ClassCastException
	 *         otherwise), or null when the property has no value
	 */
	public <T> T getProperty(Class<T> type, String name) {
		return type.cast(mProperties.get(name));
	}

	public void setReferenceInterface(String referenceName, Interface referenceInterface) {
		mReferenceInterfaces.put(referenceName, referenceInterface);
	}

	/**
	 * @return the interfaces of the component's references, by reference name
	 */
	public Map<String, Interface> getReferenceInterfaces() {
		return mReferenceInterfaces;
	}

	/**
	 * @param proxy the object that the host gives the component to call the reference through the
	 *        business interface type
	 */
	public <T> void setService(Class<T> type, String referenceName, T proxy) {
		mServices.put(type.getName() + "#" + referenceName, proxy);
	}

	/**
	 * @return the proxy of the reference for the business interface type, or null when the
	 *         reference has none
	 */
	public <T> T getService(Class<T> type, String referenceName) {
		return type.cast(mServices.get(type.getName() + "#" + referenceName));
	}

	/**
	 * @return a request context for a call made while handling the request parent
	 */
	public MutableRequestContext createMutableRequestContext(RequestContext parent) {
		return new RequestContextImpl(parent);
	}

	/**
	 * The component's implementation as the host holds it.
	 */
	public static class ImplementationContext {

		private final Object mImplementation;

		ImplementationContext(Object implementation) {
			mImplementation = implementation;
		}

		/**
		 * @return the implementation model, which the component casts to its own type
		 */
		public Object getImplementation() {
			return mImplementation;
		}
	}
}
