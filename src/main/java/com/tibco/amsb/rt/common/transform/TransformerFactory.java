package com.tibco.amsb.rt.common.transform;

import com.tibco.xml.cxf.runtime.impl.CustomXPathFunctionGroup;

import java.io.StringReader;
import java.util.Set;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamSource;

import org.gxml.sa.GxProcessingContext;
import org.gxml.sa.mutable.GxProcessingContextMutable;
import org.slf4j.Logger;

/**
 * Compiles stylesheets (XSLT 1.0 to 3.0) into Transformers over a processing context, with the
 * functions of the custom XPath function groups callable in them.
 */
public class TransformerFactory {

	/**
	 * A stylesheet that does not compile fails here with its first error and location; every
	 * error and warning is also logged.
	 */
	public static <I, U, N extends I, A extends I, S, T, X> Transformer<I, U, N, A, S, T, X> create(
			GxProcessingContext<I, U, N, A, S, T, X> processingContext,
			Set<CustomXPathFunctionGroup<I, U, N, A, S, T, X>> customXPathFunctionGroups,
			String stylesheet, final Logger logger) throws TransformerConfigurationException {
		// Saxon, as the JDK's XSLT does not take a DOM node as a parameter value
		net.sf.saxon.TransformerFactoryImpl factory = new net.sf.saxon.TransformerFactoryImpl();
		CustomFunctions.register(factory.getConfiguration(), customXPathFunctionGroups);
		final TransformerException[] firstError = new TransformerException[1];
		factory.setErrorListener(new ErrorListener() {
			public void warning(TransformerException exception) {
				logger.warn(exception.getMessageAndLocation());
			}

			public void error(TransformerException exception) {
				logger.error(exception.getMessageAndLocation());
				if (firstError[0] == null) {
					firstError[0] = exception;
				}
			}

			public void fatalError(TransformerException exception) {
				error(exception);
			}
		});
		Templates templates;
		try {
			templates = factory.newTemplates(new StreamSource(new StringReader(stylesheet)));
		} catch (TransformerConfigurationException e) {
			if (firstError[0] == null) {
				throw e;
			}
			throw new TransformerConfigurationException(firstError[0].getMessageAndLocation(), e);
		}
		return new Transformer<I, U, N, A, S, T, X>(
				(GxProcessingContextMutable<I, U, N, A, S, T, X>) processingContext, templates);
	}
}
