/*
 * Turns the current mediation message into a fault and moves it onto the mediation fault path.
 * init reads the configured fault type name once; execute stamps that name, a fixed reason and the
 * task-fault state on the message. When the configured fault's local name is MediationTaskFault
 * but the data's first child has another local name, the data is replaced by a new document
 * holding a MediationTaskFault root with a message child carrying the reason. Any failure is
 * logged with task, path, interface, operation and component, and rethrown as a TaskFault.
 */
package com.tibco.mediation.task.rt.internal.impl;

import com.tibco.amf.platform.runtime.extension.Extension;
import com.tibco.amsb.core.common.ExceptionsSchema;
import com.tibco.amsb.core.engine.EngineMessageBundle;
import com.tibco.amsb.core.engine.processor.MediationMessageImpl;
import com.tibco.amsb.core.engine.processor.MediationMessageState;
import com.tibco.amsb.core.mediationmodel.FaultType;
import com.tibco.amsb.core.mediationmodel.ThrowFault;
import com.tibco.mediation.task.rt.fault.TaskFault;
import com.tibco.mediation.task.rt.fault.TaskLifeCycleFault;
import com.tibco.mediation.task.rt.internal.InternalExchange;
import com.tibco.mediation.task.rt.internal.InternalMediationTaskRT;
import com.tibco.mediation.task.rt.internal.context.MediationPathType;
import com.tibco.neo.localized.LocalizedMessage;

import javax.xml.namespace.QName;

import org.gxml.sa.GxNameBridge;
import org.gxml.sa.mutable.GxModelMutable;
import org.gxml.sa.mutable.GxProcessingContextMutable;

/**
 * This class implements ThrowFaultMediationTaskRT runtime component.
 */
@Extension
public class ThrowFaultMediationTaskRT<I, U, N extends I, A extends I, S, T, X>
        extends
        InternalMediationTaskRT<I, U, N, A, S, T, X> {

    /** Fault type QName */
    QName mFaultTypeQName;

    /**
     * The same reason text is set as the message's fault reason and used as the text of the
     * generated message element.
     */
    static final
    String TASK_FAULT_REASON = new String("Caused by ThrowFault mediation task that is in the input mediation path");
    
    /**
     * This method is invoked once prior to #execute method
     */
    @Override
    public void init() throws TaskLifeCycleFault {
        super.init();

        // Get the ThrowFault configuration model
        ThrowFault throwFaultCfg = (ThrowFault)getContext().getTaskConfiguration();

        // remember the fault type for use in the #execute() method
        FaultType faultTypeCfg = throwFaultCfg.getFaultType();
        // Read once here and reused by every execute call, which calls getLocalPart on it, so the
        // configured fault type name must not be null.
        mFaultTypeQName = faultTypeCfg.getFaultTypeName();
    }

    @Override
    public void destroy() throws TaskLifeCycleFault {

    }

    /**
     * This method is invoked for each MediationMessage
     */
    @Override
    public N
            execute(
                    final N input,
                    final InternalExchange<I, U, N, A, S, T, X> internalExchange)
                    throws TaskFault {
        // Any throwable below, including a failed cast of the message or processing context, is
        // logged and wrapped as a TaskFault.
        try {
    
            MediationMessageImpl<I, U, N, A, S, T, X> mediationMsg =
                (MediationMessageImpl<I, U, N, A, S, T, X>)internalExchange.getMediationMessage();
            
            // update the message with the fault details
            mediationMsg.setFaultQName(mFaultTypeQName);
            mediationMsg.setFaultReason(TASK_FAULT_REASON);
            // Marks the message as a task fault before it is switched onto the fault path below.
            mediationMsg.setState(MediationMessageState.MEDIATION_TASKFAULT_PATH_MESSAGE);
            GxProcessingContextMutable<I, U, N, A, S, T, X> pcxMutable = 
                (GxProcessingContextMutable<I, U, N, A, S, T, X>)
                    internalExchange.getXMLProcessingContext();
                    
            GxModelMutable<N, A, S, T> model = pcxMutable.getModel();
            // The name bridge turns strings into the symbol type S that the model needs for
            // element names.
            GxNameBridge<S> nameBridge = pcxMutable.getNameBridge(); 
            N data = mediationMsg.getData();
            // Only local names are compared. Example: configured MediationTaskFault and data whose
            // first child is named order, so the data is replaced; data already rooted at
            // MediationTaskFault is kept.
            if (mFaultTypeQName.getLocalPart().equals("MediationTaskFault")
                && (!model.getLocalName(model.getFirstChild(data)).equals("MediationTaskFault")))
            {
                String rootName = "MediationTaskFault";

                // The root's namespace comes from ExceptionsSchema for this root name.
                QName faultQName = ExceptionsSchema.getFaultQName(rootName);
    
                // Create a new N document
                N messageDocument = pcxMutable.newDocument();
                // Create the root element w/ proper namespace
                S S_FAULT_NS = nameBridge.symbolize(faultQName.getNamespaceURI());
                S S_ROOT_NAME = nameBridge.symbolize(rootName);
                N root = model.createElement(messageDocument, S_FAULT_NS, S_ROOT_NAME, "");
                model.appendChild(messageDocument, root);
				
                // Add <message> element
				S S_BLANK_NS = nameBridge.empty();
				// The message child gets the empty namespace symbol, unlike the root.
				S S_MESSAGE = nameBridge.symbolize("message");
                N child = model.createElement(messageDocument, S_BLANK_NS, S_MESSAGE, "");   
                N childText = model.createText(messageDocument, TASK_FAULT_REASON);
				// Resulting shape: a MediationTaskFault root in the fault namespace holding one
				// unqualified message element whose text is TASK_FAULT_REASON.
				model.appendChild(child, childText);
				model.appendChild(root, child);
                // Set the data
                mediationMsg.setData(messageDocument);
            }
            // Move the message to the mediation fault path
            internalExchange.switchMediationPath(MediationPathType.MEDIATION_FAULT_PATH,
                    mediationMsg);
            // The message itself was handed to the fault path, so no data is returned.
            return null;
        } catch (Throwable exp) {
            // Arguments in order: exception class, task name, path type, interface, operation,
            // component name URI.
            Object[] largs = {
                    exp.getClass().getName(),
                    this.getContext().getTaskConfiguration().getName(),
                    this.getContext().getPathContext().getType().toString(),
                    this.getContext().getPathContext().getOperationContext()
                            .getInterfaceName(),
                    this.getContext().getPathContext().getOperationContext()
                            .getOperationName(),
                    this.getContext().getPathContext().getOperationContext()
                            .getFlowContext().getComponentNameURI() };
            LocalizedMessage errMsg = new LocalizedMessage(
                    EngineMessageBundle.ME_TASK_THROWFAULT_EXECUTION_ERROR,
                    largs);
            this.getLogger().error("", errMsg, exp);
            // The original throwable is kept as the cause.
            throw new TaskFault(errMsg.getMessage(), exp);
        }
    }

}
