/*
 * Builds, for one processing context, a fresh set holding one CustomXPathFunctionGroup wrapper for
 * each function group object in the global custom XPath function registry.
 */
package com.tibco.amsb.core.engine.flow.manager;

import com.tibco.amx.ext.cxf.runtime.CustomXPathFunctionRegistry;
import com.tibco.xml.cxf.common.annotations.XPathFunctionGroup;
import com.tibco.xml.cxf.runtime.impl.CustomXPathFunctionGroup;

import java.util.HashSet;
import java.util.Set;

import org.gxml.sa.GxProcessingContext;

public class CustomXPathFunctionGroupList<I,U,N extends I,A extends I,S,T,X>  {

    public  Set<CustomXPathFunctionGroup<I,U,N,A,S,T,X>>
        intialize(GxProcessingContext<I,U,N,A,S,T,X> pcx) {

        Set<CustomXPathFunctionGroup<I,U,N,A,S,T,X>>
            customXPathfunctionGroupSet =
            new HashSet<CustomXPathFunctionGroup<I,U,N,A,S,T,X>>();

        CustomXPathFunctionRegistry cxfRegistry =
            CustomXPathFunctionRegistry.getRegistry();

        Set<Object> list = cxfRegistry.getCustomXPathFunctionGroups();

        for (Object functionGroup : list) {

            Class<?> cl = functionGroup.getClass();
            // The namespace comes from the XPathFunctionGroup annotation on the group object's
            // runtime class, so each registered group is expected to carry that annotation.
            XPathFunctionGroup customXPathFunctionGroup =
                cl.getAnnotation(XPathFunctionGroup.class);
            String namespace = customXPathFunctionGroup.namespace();

            // Each wrapper binds the group object to its namespace and to the given processing
            // context.
            CustomXPathFunctionGroup<I,U,N,A,S,T,X> customXPathfunctionGroup = new CustomXPathFunctionGroup<I,U,N,A,S,T,X>(namespace, functionGroup, pcx);
            customXPathfunctionGroupSet.add(customXPathfunctionGroup);
        }
        return customXPathfunctionGroupSet;

    }

}
