/*
 * Static helpers for mediation logging and tracing. A namespace-aware DOM DocumentBuilder is set
 * up once when the class loads. Logger lookups extend a fixed base name with dot-separated
 * component, interface, operation, path and task names. String formatters produce path ids, trace
 * lines and serialized message data. getLogger and getApplicationLogger both build their name with
 * formatLoggerName and differ only in which logger source resolves it; SerializeNode underlies
 * formatMessageDataForTrace.
 */
package com.tibco.amsb.core.engine.internal;

import com.tibco.amf.implementation.common.util.ImplLoggerHelper;
import com.tibco.amsb.rt.common.serialize.SerializerFactory;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.gxml.sa.GxProcessingContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediationUtil {
	static final String MEDIATION_IT_BASE_LOGGER_NAME = "com.tibco.amx.it.mediation";
	public static String DEBUG_MSG_ENGINE = "TIBCO-IT-MEDIATION.ENG-DEBUG: ";
	public static String DEBUG_MSG_TASK = "TIBCO-IT-MEDIATION.TASK-DEBUG: ";
	public static String TRACE_MSG_ENGINE = "TIBCO-IT-MEDIATION.ENG-TRACE: ";
	public static String TRACE_MSG_TASK = "TIBCO-IT-MEDIATION.TASK-TRACE: ";

	public static String TOKEN_MESSAGE_DATA = "MessageData";
	public static String TOKEN_EQUAL_SIGN = "=";

	/**
	 * One shared instance, created in the static block; it stays null if its setup throws, because
	 * that exception is only printed.
	 */
	private static DocumentBuilder builder;

	private static DocumentBuilderFactory factory;
	
	static {
		try {
			factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// do not resolve external entities
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			factory.setExpandEntityReferences(false);
			builder = factory.newDocumentBuilder();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static DocumentBuilder getDocumentBuilder() {
		return builder;
	}

	/**
	 * With a null name the logger name is the base name itself; otherwise the name follows it
	 * after a dot, so "C.I" gives com.tibco.amx.it.mediation.C.I.
	 */
	private static Logger createMediationITLogger(String loggerName) {
	    String loggerNamePrefix = MEDIATION_IT_BASE_LOGGER_NAME;
	    if (loggerName != null) {
	        loggerNamePrefix += "." + loggerName;
	    }
	    Logger logger = ImplLoggerHelper.getLogger(loggerNamePrefix);
		return logger;
	}
	
    /**
     * Same naming as createMediationITLogger, but resolved through SLF4J's LoggerFactory instead
     * of ImplLoggerHelper.
     */
    private static Logger createMediationApplicationLogger(String loggerName) {
        String loggerNamePrefix = MEDIATION_IT_BASE_LOGGER_NAME;
        if (loggerName != null) {
            loggerNamePrefix += "." + loggerName;
        }
        Logger logger = LoggerFactory.getLogger(loggerNamePrefix);
        return logger;
    }
	
    private static String formatLoggerName(String mediationComponentName, 
            String mediationInterfaceName,
            String mediationOperationName,
            String mediationPathName,
            String mediationTaskName,
            String optionalLoggerNamePrefix) {
        StringBuffer loggerName = new StringBuffer(30);
        if (optionalLoggerNamePrefix != null) {
            loggerName.append(optionalLoggerNamePrefix + ".");
        }
        if (mediationComponentName != null) {
            loggerName.append(mediationComponentName);
            if (mediationInterfaceName != null) {
                loggerName.append("." + mediationInterfaceName);
                if (mediationOperationName != null) {
                    loggerName.append("." + mediationOperationName);
                    if (mediationPathName != null) {
                        loggerName.append("." + mediationPathName);
                        if (mediationTaskName != null) {
                            loggerName.append("." + mediationTaskName);
                        }
                    }
                }
            }
        }
        
        return (loggerName.length() <= 0) ? null : loggerName.toString();
    }
    
	public static Logger getLogger(String mediationComponentName,
			String mediationInterfaceName,
			String mediationOperationName,
			String mediationPathName,
			String optionalLoggerNamePrefix) {
	    // Task is passed as null, so these names end at the path level.
	    String loggerName = formatLoggerName(mediationComponentName, mediationInterfaceName, mediationOperationName, mediationPathName, null, optionalLoggerNamePrefix);
        Logger logger = createMediationITLogger(loggerName);
        return logger;
	}

	
	public static Logger getApplicationLogger(String mediationComponentName,
            String mediationInterfaceName,
            String mediationOperationName,
            String mediationPathName,
            String mediationTaskName,
            String optionalLoggerNamePrefix) {
	    String loggerName = formatLoggerName(mediationComponentName, mediationInterfaceName, mediationOperationName, mediationPathName, mediationTaskName, optionalLoggerNamePrefix);
	    Logger logger = createMediationApplicationLogger(loggerName);
	    return logger;
    }
	
	
	/**
	 * Joins the names with dots and adds the path only when it is non-null: C, I, O, P gives
	 * C.I.O.P and C, I, O, null gives C.I.O.
	 */
	public static String createPathId(String mediationComponentName,
			String mediationInterfaceName, String mediationOperationName,
			String mediationPathName) {
		StringBuffer pathId = new StringBuffer(mediationComponentName + "." + mediationInterfaceName + "." + mediationOperationName);

		if (mediationPathName != null)
            pathId.append("." + mediationPathName);
        
		return pathId.toString();
	}

	/**
	 * Formats a trace message that indicates the context.
	 */
	public static String formatTraceMsg(String msgType, String msgId,
			Thread threadObject, Class classObject, String methodName,
			String msgPrefix, String traceMsg) {
		// Example: msgType X, msgId C.I.O, class Foo, method run, thread id 7 give "X[Path=C.I.O,
		// Method=Foo.run,  Thread=7]. " followed by the message, with msgPrefix and a space in
		// front of it when a prefix is given.
		StringBuffer strBuf = new StringBuffer(msgType + "[Path=" + msgId + ",  Method=" + classObject.getName() + "." + methodName + ",  Thread=" + threadObject.getId() + "]. ");

		if (msgPrefix == null)
            strBuf.append(traceMsg);
		else
            strBuf.append(msgPrefix + " " + traceMsg);
		return strBuf.toString();
	}

	/**
	 * Formats a trace message for displaying message data content.
	 */

	public static <I,U,N extends I,A extends I,S,T,X> String formatMessageDataForTrace(N messageData,
			GxProcessingContext<I, U, N, A, S, T, X> pcx) {
		String msg = TOKEN_MESSAGE_DATA + TOKEN_EQUAL_SIGN
				+ SerializeNode(messageData, TOKEN_MESSAGE_DATA, pcx);
		return msg;
	}

    public static <I, U, N extends I, A extends I, S, T, X> String SerializeNode(
            N nodeData, String dataType,
            GxProcessingContext<I, U, N, A, S, T, X> pcx) {
        String strData = null;

        // Any Throwable from creating the serializer or from serializing is caught and returned as
        // text, so this method does not throw on serialization failure; dataType only names the
        // data in that error text.
        try {
            strData = SerializerFactory.create(pcx).serializeNode(nodeData);
        } catch (Throwable exp) {
            strData = "Error Serializing " + dataType + ". Exception: "
                    + exp.toString();
        }

        return strData;
	}
}
