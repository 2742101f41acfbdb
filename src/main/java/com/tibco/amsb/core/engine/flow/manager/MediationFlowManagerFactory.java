/*
 * Reads the mediation service model from a component's implementation and builds
 * MediationFlowManager instances from it. Both getServiceInterfaces and
 * getMediationServiceConfiguration walk the same path: component context, then implementation
 * context, then MediationImplementation, then MediationService. Either one turns any exception on
 * the way into a MediationEngineException whose message names the component URI and the exception
 * class. createFlowManager takes its configuration from the factory's own component context but
 * passes the caller's component context to the new manager.
 */
package com.tibco.amsb.core.engine.flow.manager;

import com.tibco.amf.platform.runtime.extension.context.ComponentContext;
import com.tibco.amsb.core.componentType.MediationInterface;
import com.tibco.amsb.core.componentmodel.MediationImplementation;
import com.tibco.amsb.core.engine.EngineMessageBundle;
import com.tibco.amsb.core.engine.MediationEngineException;
import com.tibco.amsb.core.engine.databinding.MediationInterfaceDatabindingTypes;
import com.tibco.amsb.core.mediationmodel.MediationService;

import java.util.List;

import org.slf4j.Logger;

/**
 * This class will provide instances of
 * {@link MediationFlowManager} objects.
 */
public class MediationFlowManagerFactory<I,U,N extends I,A extends I,S,T,X, M> {

    /**
     * Supplies the implementation model and the URI used in error messages.
     */
    private ComponentContext mComponentContext;

    private Logger mLogger = null;

    public MediationFlowManagerFactory(Logger logger,
                                       ComponentContext componentContext) {
        mLogger = logger;
        mComponentContext = componentContext;
    }
    
    /**
     * A null mediation service makes getInterfaces throw inside the try, so it surfaces as the
     * wrapped MediationEngineException rather than as a null list; a null interface list is
     * returned as is.
     */
    public List<MediationInterface> getServiceInterfaces() throws Exception{
    	List<MediationInterface> serviceInterfaceList = null;
    	try {
            MediationImplementation mediationImpl =
               (MediationImplementation)mComponentContext.getImplementationContext().getImplementation();
            MediationService mediationServiceCfg = mediationImpl.getMediationService();
            serviceInterfaceList = mediationServiceCfg.getInterfaces();
        } catch (Exception exp) {
            String expMsg = EngineMessageBundle
                    .FM_GET_SERVICE_INTERFACE_ERROR
                            .format(mComponentContext.getURI(),
                                    exp.getClass().getName());
            throw new MediationEngineException(expMsg, exp);
        }
    	return serviceInterfaceList;
    }

    /**
     * Create the Flow manager object. If the mediation service configuration
     * cannot be retrieved, it will throw MediationEngineException.
     *
     * @return MediationFlowManager object
     * @throws Exception
     */
	@SuppressWarnings("unchecked")
	public  MediationFlowManager<I,U,N,A,S,T,X, M> createFlowManager(
            ComponentContext componentContext,  MediationInterface serviceInterface,
            MediationInterfaceDatabindingTypes dataBindingTypes,
            boolean validateMessageData) throws Exception {
    	MediationFlowManager<I,U,N,A,S,T,X, M> mediationFlowMgr = null;
        // Throws MediationEngineException before any manager is built when the configuration is
        // missing or cannot be read.
        MediationService mediationServiceCfg = getMediationServiceConfiguration();
        // The raw constructor call is cast to the parameterized type, which is why the unchecked
        // warning is suppressed above.
        mediationFlowMgr =
        	(MediationFlowManager<I,U,N,A,S,T,X, M>) new MediationFlowManager(componentContext, serviceInterface,
                        mediationServiceCfg, dataBindingTypes,
                        validateMessageData);

        return mediationFlowMgr;
    }

    /**
     * Package-private; used by createFlowManager.
     */
    MediationService getMediationServiceConfiguration() throws Exception {
        MediationService mediationServiceCfg = null;
        try {
            MediationImplementation mediationImpl =
                    (MediationImplementation) mComponentContext
                            .getImplementationContext().getImplementation();

            mediationServiceCfg = mediationImpl.getMediationService();
        } catch (Exception exp) {
            String expMsg = EngineMessageBundle
                    .FM_MEDIATION_SERVICE_CONFIG_RETRIVE_ERROR
                            .format(mComponentContext.getURI(), exp.getClass()
                                    .getName());
            throw new MediationEngineException(expMsg, exp);
        }

        // A missing service gets its own message key, separate from the read failure above, and
        // carries no cause.
        if (mediationServiceCfg == null) {
            String expMsg = EngineMessageBundle
                    .FM_MEDIATION_SERVICE_CONFIG_INVALID
                            .format(mComponentContext.getURI());
            throw new MediationEngineException(expMsg);
        }

        return mediationServiceCfg;
    }
}
