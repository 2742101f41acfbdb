/*
 * Collects the binding types declared for a mediation interface and hands them out only once at
 * least one has been added.
 */
package com.tibco.amsb.core.engine.databinding;

import com.tibco.amf.platform.runtime.extension.context.ComponentContext;
import com.tibco.amsb.core.engine.EngineMessageBundle;
import com.tibco.amsb.core.engine.MediationEngineException;
import com.tibco.mediation.task.rt.context.DataBindingType;
import com.tibco.neo.localized.LocalizedMessage;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public class MediationInterfaceDatabindingTypes
{
    /**
     * Package-visible and returned directly by getDatabindingList, so callers share and can modify
     * this same list; duplicates are kept, in insertion order.
     */
    List<DataBindingType> mMediationInterfaceDatabindingTypeList;

    public MediationInterfaceDatabindingTypes ()
    {
        mMediationInterfaceDatabindingTypeList = new ArrayList<DataBindingType>();
    }

    public void addDatabindingType (DataBindingType dataBindingType)
    {
        mMediationInterfaceDatabindingTypeList.add(dataBindingType);
    }

    public  List<DataBindingType> getDatabindingList(ComponentContext componentContext,
                                                     Logger logger) throws MediationEngineException
    {
        // An empty list means no binding type was configured. It is logged with the component URI
        // and reported as a MediationEngineException rather than returned as an empty list.
        if (mMediationInterfaceDatabindingTypeList.size() <= 0)
        {
            Object[] largs = new Object[]{componentContext.getURI()};
            LocalizedMessage errMsg = new LocalizedMessage(EngineMessageBundle.ME_ENGINE_BINDING_TYPE_NOT_SPECIFIED, largs);
            logger.error("",errMsg);
            throw new MediationEngineException(errMsg.getMessage());
        }

        return mMediationInterfaceDatabindingTypeList;
    }
}
