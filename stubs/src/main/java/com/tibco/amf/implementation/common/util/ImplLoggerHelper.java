/*
 * Stand-in for the host platform's logger helper for component implementations: its loggers
 * write the text of a LocalizedMessage argument.
 */
package com.tibco.amf.implementation.common.util;

import com.tibco.neo.localized.LocalizedMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.event.Level;
import org.slf4j.helpers.LegacyAbstractLogger;
import org.slf4j.helpers.MessageFormatter;

public class ImplLoggerHelper {

	private ImplLoggerHelper() {
	}

	/**
	 * @return a logger over the slf4j logger of that name
	 */
	public static Logger getLogger(String name) {
		return new ImplLogger(LoggerFactory.getLogger(name));
	}

	/**
	 * Hands every call on to the slf4j logger. An argument that is a LocalizedMessage stands for
	 * its text. With an empty format the text is the arguments one after another (the callers log
	 * as error("", localizedMessage, exception)); otherwise the format is filled with them.
	 */
	static class ImplLogger extends LegacyAbstractLogger {

		private static final long serialVersionUID = 1L;

		private final Logger mDelegate;

		ImplLogger(Logger delegate) {
			mDelegate = delegate;
			name = delegate.getName();
		}

		@Override
		public boolean isTraceEnabled() {
			return mDelegate.isTraceEnabled();
		}

		@Override
		public boolean isDebugEnabled() {
			return mDelegate.isDebugEnabled();
		}

		@Override
		public boolean isInfoEnabled() {
			return mDelegate.isInfoEnabled();
		}

		@Override
		public boolean isWarnEnabled() {
			return mDelegate.isWarnEnabled();
		}

		@Override
		public boolean isErrorEnabled() {
			return mDelegate.isErrorEnabled();
		}

		@Override
		protected String getFullyQualifiedCallerName() {
			return null;
		}

		@Override
		protected void handleNormalizedLoggingCall(Level level, Marker marker, String format,
				Object[] arguments, Throwable throwable) {
			String text;
			if (arguments == null) {
				text = format;
			} else {
				Object[] args = new Object[arguments.length];
				StringBuilder joined = new StringBuilder();
				for (int i = 0; i < arguments.length; i++) {
					args[i] = arguments[i] instanceof LocalizedMessage
							? ((LocalizedMessage) arguments[i]).getMessage() : arguments[i];
					joined.append(args[i]);
				}
				text = (format == null || format.isEmpty())
						? joined.toString() : MessageFormatter.basicArrayFormat(format, args);
			}
			switch (level) {
			case ERROR:
				mDelegate.error(text, throwable);
				break;
			case WARN:
				mDelegate.warn(text, throwable);
				break;
			case INFO:
				mDelegate.info(text, throwable);
				break;
			case DEBUG:
				mDelegate.debug(text, throwable);
				break;
			default:
				mDelegate.trace(text, throwable);
				break;
			}
		}
	}
}
