/*
 * Collects, once at construction, the runtime context of one mediation flow: the component context
 * and name, the flow name and namespace, the folder URI of the flow's model resource, and a
 * snapshot of the flow's declared properties as resolved by the component context. For each data
 * binding type it also holds a properties holder and a set of custom XPath function groups,
 * returned as stored. Resource lookups join a relative path onto the folder URI.
 */
package com.tibco.mediation.task.rt.internal.context.impl;

import com.tibco.amf.platform.runtime.extension.context.ComponentContext;
import com.tibco.amsb.core.componentType.Property;
import com.tibco.amsb.core.engine.flow.manager.MediationFlowProperties;
import com.tibco.amsb.core.mediationmodel.MediationService;
import com.tibco.mediation.task.rt.context.DataBindingType;
import com.tibco.mediation.task.rt.internal.context.InternalFlowContext;
import com.tibco.xml.cxf.runtime.impl.CustomXPathFunctionGroup;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;

public class MediationFlowContextImpl<I, U, N extends I, A extends I, S, T, X>
    implements InternalFlowContext<I, U, N, A, S, T, X>
{

    private ComponentContext mMediationComponentContext = null;

    private String mMediationComponentName = null;

    private String mMediationFlowName = null;

    private String mMediationFlowNamespace = null;

    private Map<DataBindingType, MediationFlowProperties<I, U, N, A, S, T, X>> mMediationFlowPropertiesNodeMap = null;

    private Map<String, Object> mPropertyMap = null;

    /**
     * Folder of the flow's model resource, always ending in a slash so a relative path can be
     * appended directly.
     */
    private String mMediationFlowLocationURI = null;

    private Map<DataBindingType, Set<CustomXPathFunctionGroup<I, U, N, A, S, T, X>>> mCXFGroupMap;

    private List<DataBindingType> mDataBindingTypes;

    private boolean mValidateMessageData = false;

    public MediationFlowContextImpl(ComponentContext mediationComponentContext,
	    MediationService mediationFlowCfg,
	    Map<DataBindingType, MediationFlowProperties<I, U, N, A, S, T, X>> mediationFlowPropertiesNodeMap,
	    Map<DataBindingType, Set<CustomXPathFunctionGroup<I, U, N, A, S, T, X>>> functionGroupMap,
	    List<DataBindingType> dataBindingTypes, boolean validateMessageData)
    {
	mMediationComponentContext = mediationComponentContext;
	mMediationComponentName = mediationComponentContext.getComponentName();
	mMediationFlowName = mediationFlowCfg.getName();
	mMediationFlowNamespace = mediationFlowCfg.getTargetNamespace();
	mMediationFlowPropertiesNodeMap = mediationFlowPropertiesNodeMap;
	// trimSegments(1) drops the file name from the resource URI, e.g. .../flows/Order.mflow
	// becomes .../flows, and the slash is then added back as a separator.
	mMediationFlowLocationURI = mediationFlowCfg.eResource().getURI().trimSegments(1)
		.toString().concat("/");

	mCXFGroupMap = functionGroupMap;
	mDataBindingTypes = dataBindingTypes;
	mValidateMessageData = validateMessageData;
	EList<Property> properties = mediationFlowCfg.getProperties();
	Iterator<Property> it = properties.iterator();
	// Names come from the flow model and values from the component context, so a name the
	// component leaves unset stays out of the map.
	mPropertyMap = new Hashtable<String, Object>();
	while (it.hasNext()) {
	    Property property = it.next();
	    String key = property.getName();
	    Object value = mediationComponentContext.getProperty(Object.class,
		    key);
	    // Hashtable rejects null values, so unset properties are skipped instead of stored.
	    if (value == null) {
		continue;
	    }
	    mPropertyMap.put(key, value);
	}
    }

    public ComponentContext getMediationComponentContext()
    {
	return mMediationComponentContext;
    }

    public String getComponentNameURI()
    {
	return mMediationComponentContext.getURI();
    }

    public String getComponentName()
    {
	return mMediationComponentName;
    }

    public String getMediationFlowNamespace()
    {
	return mMediationFlowNamespace;
    }

    public String getMediationFlowName()
    {
	return mMediationFlowName;
    }

    /**
     * A null name returns null without consulting the component context; otherwise the property is
     * looked up as a plain Object.
     */
    public Object getSharedResource(final String SHARED_RESOURCE_PROPERTY)
    {
	Object sharedResource = null;
	if (SHARED_RESOURCE_PROPERTY == null) {
	    return sharedResource;
	}

	final Class<Object> OBJECT_CLASS = Object.class;
	sharedResource = mMediationComponentContext.getProperty(OBJECT_CLASS,
		SHARED_RESOURCE_PROPERTY);
	return sharedResource;
    }

    public String getMediationFlowResourcePath(String relativePath)
    {
	// Appends the relative path to the folder URI and percent-decodes the result, e.g. folder
	// .../flows/ and my%20schema.xsd give .../flows/my schema.xsd.
	return URI.decode(mMediationFlowLocationURI + relativePath);
    }

    public InputStream getMediationFlowResource(String relativePath)
    {
	// Uses the same decoded path as a resource name for the calling thread's context class loader,
	// which returns null when nothing is found.
	return Thread.currentThread()
		.getContextClassLoader()
		.getResourceAsStream(
			URI.decode(mMediationFlowLocationURI + relativePath));
    }

    public String getFlowName()
    {
	return mMediationFlowName;
    }

    public String getFlowLocationURI()
    {
	return mMediationFlowLocationURI;
    }

    public Object getProperty(String key)
    {
	if (mPropertyMap == null) {
	    return null;
	}

	return mPropertyMap.get(key);
    }

    public Iterable<String> getPropertyNames()
    {
	return mPropertyMap.keySet();
    }

    public String getFlowNamespace()
    {
	return mMediationFlowNamespace;
    }

    public N getFlowPropertiesNode(DataBindingType dataBindingType)
    {
	// The binding type must have an entry in the properties map, since the lookup result is
	// dereferenced directly.
	return mMediationFlowPropertiesNodeMap.get(dataBindingType)
		.getPropertyNode();
    }

    public ComponentContext getComponentContext()
    {
	return mMediationComponentContext;
    }

    public Set<CustomXPathFunctionGroup<I, U, N, A, S, T, X>> getCustomXPathFunctionGroups(
	    DataBindingType dataBindingType)
    {
	return mCXFGroupMap.get(dataBindingType);
    }

    @Override
    public List<DataBindingType> getDataBindingTypes() {
	return mDataBindingTypes;
    }

    @Override
    public Map<DataBindingType, Set<CustomXPathFunctionGroup<I, U, N, A, S, T, X>>> getAllCustomXPathFunctionGroups()
    {
	return mCXFGroupMap;
    }

    @Override
    public boolean validateMessageData() {
	return mValidateMessageData;
    }

}
