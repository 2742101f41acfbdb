package com.tibco.amsb.rt.common.validate;

import com.tibco.amsb.rt.common.DomNodes;
import com.tibco.mediation.task.rt.context.DataBindingType;

import java.io.FileNotFoundException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.validation.Schema;

import org.eclipse.emf.ecore.resource.ResourceSet;
import org.gxml.sa.GxProcessingContext;
import org.w3c.dom.Element;

/**
 * Validates nodes against the schemas packaged with a flow (its XSD.list).
 */
public class XMLValidatorImpl<I, U, N extends I, A extends I, S, T, X> implements XMLValidator<I, U, N, A, S, T, X> {

	private Schema mSchema;

	public XMLValidatorImpl(GxProcessingContext<I, U, N, A, S, T, X> processingContext, DataBindingType dataBindingType) {
	}

	/**
	 * Loads the schemas at the given class-path resource paths, found like the flow's other
	 * packaged resources through the context class loader (the resource set is not needed for
	 * that). A missing schema fails.
	 */
	public void loadSchemas(ResourceSet resourceSet, ArrayList<String> schemaPaths) throws Exception {
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		builderFactory.setNamespaceAware(true);
		List<Element> schemaElements = new ArrayList<Element>();
		List<String> systemIds = new ArrayList<String>();
		for (String schemaPath : schemaPaths) {
			URL url = Thread.currentThread().getContextClassLoader().getResource(schemaPath);
			if (url == null) {
				throw new FileNotFoundException("Schema resource not found: " + schemaPath);
			}
			schemaElements.add(builderFactory.newDocumentBuilder().parse(url.toString()).getDocumentElement());
			systemIds.add(url.toString());
		}
		mSchema = Schemas.compile(schemaElements, systemIds);
	}

	public void validate(N node) throws SchemaValidationException {
		Schemas.validate(mSchema, DomNodes.toDom(node), "");
	}
}
