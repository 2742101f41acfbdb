package com.tibco.amsb.rt.common.transform;

import com.tibco.amsb.rt.common.DomNodes;

import java.util.Collection;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.gxml.sa.mutable.GxProcessingContextMutable;
import org.w3c.dom.Document;

/**
 * A compiled stylesheet that builds a document of the processing context's binding from node
 * parameters. Made by TransformerFactory; one instance may run in several threads.
 */
public class Transformer<I, U, N extends I, A extends I, S, T, X> {

	private final GxProcessingContextMutable<I, U, N, A, S, T, X> mProcessingContext;

	private final Templates mTemplates;

	Transformer(GxProcessingContextMutable<I, U, N, A, S, T, X> processingContext, Templates templates) {
		mProcessingContext = processingContext;
		mTemplates = templates;
	}

	/**
	 * Runs the stylesheet on an empty document, each parameter bound by its name (a parameter
	 * with a null node is left out, so the stylesheet's default applies), and returns the
	 * document node that the stylesheet's output fills.
	 */
	public N execute(Collection<XSLParameter<I, U, N, A, S, T, X>> parameters) throws TransformerException {
		javax.xml.transform.Transformer transformer = mTemplates.newTransformer();
		for (XSLParameter<I, U, N, A, S, T, X> parameter : parameters) {
			N node = parameter.getNodeValue();
			if (node != null) {
				Object value = parameter.isStringValue() ? mProcessingContext.getModel().getStringValue(node)
						: DomNodes.toDom(node);
				transformer.setParameter(parameter.getName(), value);
			}
		}
		N result = mProcessingContext.newDocument();
		transformer.transform(new DOMSource(DomNodes.toDom(mProcessingContext.newDocument())),
				new DOMResult((Document) DomNodes.toDom(result)));
		return result;
	}
}
