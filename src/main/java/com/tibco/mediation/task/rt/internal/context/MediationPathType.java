package com.tibco.mediation.task.rt.internal.context;

import com.tibco.mediation.task.rt.context.PathType;

/**
 * Enum defines the Mediation Path Names
 */
public enum MediationPathType {

    /**
     * Defines Mediation Input Path
     */
    INPUT_PATH,
    /**
     * Defines Mediation Input Post Routing Path
     */
    INPUT_POST_ROUTING_PATH,
    /**
     * Defines Mediation Output Path
     */
    OUTPUT_PATH,
    /**
     * Defines Mediation Reply Path
     */
    REPLY_PATH,
    /**
     * Defines Target declared fault path
     */
    TARGET_FAULT_PATH,
    /**
     * Defines Target catch all fault path
     */
    TARGET_CATCH_ALL_FAULT_PATH,
    /**
     * Defines Mediation declared fault path
     */
    MEDIATION_FAULT_PATH,
    /**
     * Defines Mediation catch all fault path
     */
    MEDIATION_CATCH_ALL_FAULT_PATH,
    /**
     * Defines Engine path
     */
    ENGINE_PATH,
    /**
     * Defines End path
     */
    END_PATH,;

    /**
     * These strings are what toString() returns. INPUT_POST_ROUTING_PATH shares the InputPath
     * name, and the catch-all and engine paths fall through to UnknownPath.
     */
    private static String INPUT_PATH_NAME = "InputPath";

    private static String OUTPUT_PATH_NAME = "OutputPath";

    private static String REPLY_PATH_NAME = "ReplyPath";

    private static String TARGET_FAULT_PATH_NAME = "TargetFaultPath";

    private static String MEDIATION_FAULT_PATH_NAME = "MediationFaultPath";

    private static String END_PATH_NAME = "EndPath";

    private static String UNKNOWN_PATH_NAME = "UnknownPath";

    /**
     * Gives the type of current Mediation Path
     *
     * @return PathType for the current mediation path.
     */
    public PathType getType() {

        // Ten constants map to four PathType values. Both input paths become INPUT_PATH, and
        // everything else that is not output or reply becomes FAULT_PATH, including ENGINE_PATH
        // and END_PATH.
        if (equals(INPUT_PATH) || equals(INPUT_POST_ROUTING_PATH))
            return PathType.INPUT_PATH;
        else if (equals(OUTPUT_PATH))
            return PathType.OUTPUT_PATH;
        else if (equals(REPLY_PATH))
            return PathType.REPLY_PATH;
        else
            return PathType.FAULT_PATH;
    }

    /**
     * Get name of the string representation of this enum constant
     */
    public String toString() {
        // Because toString is overridden, use name() wherever the constant name is needed.
        // valueOf("InputPath") throws, and several constants share one string.
        if (equals(INPUT_PATH) || equals(INPUT_POST_ROUTING_PATH))
            return INPUT_PATH_NAME;
        else if (equals(OUTPUT_PATH))
            return OUTPUT_PATH_NAME;
        else if (equals(REPLY_PATH))
            return REPLY_PATH_NAME;
        else if (equals(TARGET_FAULT_PATH))
            return TARGET_FAULT_PATH_NAME;
        else if (equals(MEDIATION_FAULT_PATH))
            return MEDIATION_FAULT_PATH_NAME;
        else if (equals(END_PATH))
            return END_PATH_NAME;
        else
            return UNKNOWN_PATH_NAME;
    }

}
