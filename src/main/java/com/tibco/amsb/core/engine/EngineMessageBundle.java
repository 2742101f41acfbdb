/*
 * Declares the engine's localized messages as static BundleMessage fields tied to the resource
 * bundle named by BUNDLE_NAME. None of these fields is assigned anywhere in this code. Instead,
 * the static initializer passes this class to MessageBundle.initializeMessages when the class is
 * first initialized. Reading any of the non-final static fields from another class triggers that
 * initialization, so callers need no particular call order.
 */
package com.tibco.amsb.core.engine;

import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.localized.MessageBundle;

/**
 * Fields are grouped by name prefix; the groups below are read from the field names alone, since
 * the fields carry no code.
 */
public class EngineMessageBundle
extends MessageBundle
{
    /**
     * Base name of the resource bundle. Because it is a compile-time constant, another class
     * reading it does not trigger the static initializer.
     */
    public static final String BUNDLE_NAME = "com.tibco.amsb.core.engine.Resources";


    /**
     * FM_ fields by name cover errors while creating, configuring, initializing, starting,
     * stopping and destroying flows and flow tasks, and while reading component properties.
     */
    public static BundleMessage FM_GET_SERVICE_INTERFACE_ERROR;
    public static BundleMessage FM_TARGET_REFERENCE_NOT_FOUND;
    public static BundleMessage FM_MEDIATION_FLOW_CONFIG_ERROR;
    public static BundleMessage FM_FLOW_TASK_CREATE_ERROR;
    public static BundleMessage FM_INVALID_CONSUME_MODEL;
    public static BundleMessage FM_FLOW_TASK_INIT_ERROR;
    public static BundleMessage FM_FLOW_TASK_INIT_ERROR1;
    public static BundleMessage FM_FLOW_TASK_INIT_ERROR2;
    public static BundleMessage FM_FLOW_CREATE_ERROR;
    public static BundleMessage FM_FLOW_CREATE_ERROR1;
    public static BundleMessage FM_SUB_INPUT_FLOW_CREATE_ERROR;
    public static BundleMessage FM_MAIN_INPUT_FLOW_CREATE_ERROR;
    public static BundleMessage FM_MAIN_INPUT_FLOW_INVALID_TARGET_MODEL;
    public static BundleMessage FM_SUB_INPUT_FLOW_INVALID_TARGET_MODEL;
    public static BundleMessage FM_REPLY_FLOW_CREATE_ERROR;
    public static BundleMessage FM_MAIN_TARGET_FAULT_FLOW_INVALID_TARGET_MODEL;
    public static BundleMessage FM_OUTPUT_FLOW_CREATE_ERROR;
    public static BundleMessage FM_MAIN_MEDIATION_FAULT_FLOW_INVALID_TARGET_MODEL;
    public static BundleMessage FM_MAIN_OUTPUT_FLOW_INVALID_TARGET_MODEL;
    public static BundleMessage FM_FAULT_FLOW_CREATE_ERROR;
    public static BundleMessage FM_OPERATION_FLOWS_STOP_ATTEMPT;
    public static BundleMessage FM_FLOW_CUSTOM_TASK_INSTANTIATE_ERROR;
    public static BundleMessage FM_FLOW_CUSTOM_TASK_EXTENSION_ERROR;
    public static BundleMessage FM_INIT_ERROR;
    public static BundleMessage FM_COMP_PROPERTY_FORMAT_ERROR;
    public static BundleMessage FM_COMP_PROPERTY_INVALID_TYPE;
    public static BundleMessage FM_COMP_PROPERTY_PARSE_ERROR;
    public static BundleMessage FM_FLOW_TASK_START_ERROR;
    public static BundleMessage FM_FLOW_TASK_SET_ERROR;
    public static BundleMessage FM_FLOW_TASK_STOP_ERROR;
    public static BundleMessage FM_FLOW_TASK_DESTROY_ERROR;
    public static BundleMessage FM_FLOWMANAGER_NOT_IN_STARTED_STATE;
    public static BundleMessage FM_FLOW_INVALID_TARGETFLOW_MODEL;

    /**
     * ME_ENGINE fields by name cover run-time failures: converting messages into mediation
     * messages for each path, sending replies and faults, processing requests and replies, and
     * binding types.
     */
    public static BundleMessage ME_INVALID_MEP;
    public static BundleMessage ME_ENGINE_RUNTIME_CDK_TO_INPUT_PATH_MEDIATION_MESSAGE_ERROR;
    public static BundleMessage ME_ENGINE_RUNTIME_CDK_TO_TARGET_OPERATION_FAULT_MEDIATION_MSG_ERROR1;
    public static BundleMessage ME_ENGINE_RUNTIME_CDK_TO_FAULT_PATH_MEDIATION_MESSAGE_ERROR1;
    public static BundleMessage ME_ENGINE_RUNTIME_CDK_TO_TARGET_OPERATION_FAULT_MEDIATION_MSG_ERROR2;
    public static BundleMessage ME_ENGINE_RUNTIME_CDK_TO_FAULT_PATH_MEDIATION_MESSAGE_ERROR2;
    public static BundleMessage ME_ENGINE_RUNTIME_CDK_TO_TARGET_OPERATION_OUTPUT_MEDIATION_MSG_ERROR;
    public static BundleMessage ME_ENGINE_RUNTIME_CDK_TO_OUTPUT_PATH_MEDIATION_MESSAGE_ERROR;
    public static BundleMessage ME_ENGINE_RUNTIME_CDK_TO_MEDIATION_MESSAGE_ERROR;
    public static BundleMessage ME_ENGINE_RUNTIME_CF_SEND_UNDECLARED_FAULT_ERROR;
    public static BundleMessage ME_ENGINE_RUNTIME_CF_SEND_DECLARED_FAULT_ERROR;
    public static BundleMessage ME_ENGINE_RUNTIME_CF_SEND_REPLY_ERROR;
    public static BundleMessage ME_ENGINE_RUNTIME_CF_SEND_ON_COMPLETION_FAULT_ERROR;
    public static BundleMessage ME_ENGINE_RUNTIME_INVALID_MEDIATION_PATH_TYPE;
    public static BundleMessage ME_ENGINE_RUNTIME_FAULT_MSG_CREATE_ERROR;
    public static BundleMessage ME_ENGINE_RUNTIME_REPLY_PROCESS_ERROR;
    public static BundleMessage ME_ENGINE_RUNTIME_REQUEST_PROCESS_ERROR;
    public static BundleMessage ME_ENGINE_RUNTIME_REPLY_FAULT_PROCESS_ERROR;
    public static BundleMessage ME_ENGINE_RUNTIME_FAULT_PATH_PROCESS_ERROR;
    public static BundleMessage ME_ENGINE_RUNTIME_TARGET_OPERATION_RUNTIME_FAULT_MSG_CREATE_ERROR;
    public static BundleMessage ME_ENGINE_RUNTIME_TASK_FAULT_MSG_CREATE_ERROR;
    public static BundleMessage ME_ENGINE_RUNTIME_TASK_RUNTIME_FAULT_MSG_CREATE_ERROR;
    public static BundleMessage ME_ENGINE_RUNTIME_EPR_NOT_FOUND;
    public static BundleMessage ME_ENGINE_RUNTIME_SERVICENAME_NOT_FOUND_IN_EPR;
    public static BundleMessage ME_ENGINE_RUNTIME_DEFAULT_FAULT_MSG_CREATE_ERROR;
    public static BundleMessage ME_ENGINE_RUNTIME_MEDIATION_FLOW_CONFIG_ERROR;
    public static BundleMessage ME_ENGINE_RUNTIME_PROCESS_ERROR;
    public static BundleMessage ME_ENGINE_RUNTIME_SEND_CDK_SIGNAL_ERROR;
    public static BundleMessage ME_ENGINE_RUNTIME_NO_SUBINPUT_PATH_FOUND_ERR;
    public static BundleMessage ME_ENGINE_BINDING_TYPE_NOT_SPECIFIED;
    public static BundleMessage ME_ENGINE_INVALID_BINDING_TYPE_FOR_CREATING_LISTENER;
    public static BundleMessage ME_ENGINE_INVALID_BINDING_TYPE_FOR_OBTAINING_REFERENCE_PROXY;
    public static BundleMessage ME_ENGINE_INVALID_BINDING_TYPE_FOR_CREATING_REFERENCE_METADATA;
    public static BundleMessage ME_ENGINE_INVALID_MEDIATION_OPERATION_REQUEST;
    public static BundleMessage ME_ENGINE_INVALID_TARGET_OPERATION_RESPONSE;


    /**
     * ME_TASK fields by name cover failures inside tasks, such as invoking an operation, data
     * binding, throwing a fault or ending a path.
     */
    public static BundleMessage ME_TASK_INVOKEOPERATION_INVOKE_ERROR;
    public static BundleMessage ME_TASK_INVOKEOPERATION_REPLY_ERROR;
    public static BundleMessage ME_TASK_INVOKEOPERATION_RECEIVED_FAULT_ERROR;
    public static BundleMessage ME_TASK_DATABINDING_ERROR;
    public static BundleMessage ME_TASK_END_NOT_ALLOWED_IN_PATH;
    public static BundleMessage ME_TASK_THROWFAULT_MSG_GET_ERROR;
    public static BundleMessage ME_TASK_THROWFAULT_EXECUTION_ERROR;
    public static BundleMessage ME_TASK_END_EXECUTION_ERROR;

    /**
     * Task runtime errors named after the path kind they occur on: input, output, target fault,
     * input sub path, reply and mediation fault.
     */
    public static BundleMessage ME_TASK_RUNTIME_INPUT_PATH_ERROR;
    public static BundleMessage ME_TASK_RUNTIME_OUTPUT_PATH_ERROR;
    public static BundleMessage ME_TASK_RUNTIME_TARGET_FAULT_PATH_ERROR;
    public static BundleMessage ME_TASK_RUNTIME_INPUT_SUB_PATH_ERROR;
    public static BundleMessage ME_TASK_GENERATEREPLY_EXECUTION_ERROR;
    public static BundleMessage ME_TASK_RUNTIME_OUTPUT_DATA_ERROR;
    public static BundleMessage ME_TASK_RUNTIME_REPLY_PATH_ERROR;
    public static BundleMessage ME_TASK_RUNTIME_MEDIATION_FAULT_PATH_ERROR;

    /**
     * A second FM_ block, by name for exchange-pattern mismatches, operations missing from a port
     * type, and mediation service configuration problems.
     */
    public static BundleMessage FM_MEDIATION_OPERATION_MEP_ERROR;
    public static BundleMessage FM_TARGET_OPERATION_MEP_ERROR;
    public static BundleMessage FM_OPERATION_NOTFOUND_IN_PORTTYPE;
    public static BundleMessage FM_TARGET_OPERATION_NOTFOUND_IN_PORTTYPE;
    public static BundleMessage FM_MEDIATION_SERVICE_CONFIG_RETRIVE_ERROR;
    public static BundleMessage FM_MEDIATION_SERVICE_CONFIG_INVALID;

    /**
     * Labels for the mediation and target operation message kinds: request, response, declared
     * fault, undeclared fault and on-completion.
     */
    public static BundleMessage MEDIATION_OPERATION_REQUEST;
    public static BundleMessage MEDIATION_OPERATION_RESPONSE;
    public static BundleMessage MEDIATION_OPERATION_DECLARED_FAULT;
    public static BundleMessage MEDIATION_OPERATION_UNDECLARED_FAULT;
    public static BundleMessage MEDIATION_OPERATION_ON_COMPLETION;
    public static BundleMessage TARGET_OPERATION_REQUEST;
    public static BundleMessage TARGET_OPERATION_RESPONSE;
    public static BundleMessage TARGET_OPERATION_DECLARED_FAULT;
    public static BundleMessage TARGET_OPERATION_UNDECLARED_FAULT;
    /**
     * End task configuration types, plus the error for a bad end task configuration.
     */
    public static BundleMessage END_TASK_CONFIG_TYPE_REDELIVER;
    public static BundleMessage END_TASK_CONFIG_TYPE_ERROR;
    public static BundleMessage FM_END_TASK_CONFIG_ERROR;
    public static BundleMessage ME_TASK_INVOKE_TARGET_OPERATION_REPLY_ERROR;
    public static BundleMessage ME_TASK_INVOKE_TARGET_OPERATION_INVOKE_ERROR;
    /**
     * Context and message pairs for each direction and phase: inbound or outbound, request or
     * response.
     */
    public static BundleMessage COMPONENT_INBOUND_REQUEST_CONTEXT;
    public static BundleMessage COMPONENT_INBOUND_REQUEST_MSG;
    public static BundleMessage COMPONENT_INBOUND_RESPONSE_CONTEXT;
    public static BundleMessage COMPONENT_INBOUND_RESPONSE_MSG;
    public static BundleMessage COMPONENT_OUTBOUND_REQUEST_CONTEXT;
    public static BundleMessage COMPONENT_OUTBOUND_REQUEST_MSG;
    public static BundleMessage COMPONENT_OUTBOUND_RESPONSE_CONTEXT;
    public static BundleMessage COMPONENT_OUTBOUND_RESPONSE_MSG;
    public static BundleMessage FM_FLOW_SDR_TASK_PATTERN_VAR_ERROR;
    public static BundleMessage FM_MEDIATION_PATH_TRANSFER_EXCEPTION_MSG;

    static {
        // Runs once when the class initializes; before it runs, every BundleMessage field above
        // holds its default null.
        MessageBundle.initializeMessages(EngineMessageBundle.class);
    }
}
